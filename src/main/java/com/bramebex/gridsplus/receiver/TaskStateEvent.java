/*
 * Pairs a Task with a boolean flag, both fixed at construction; its shape matches TaskFlagEvent
 * and it differs only by type.
 */
package com.bramebex.gridsplus.receiver;

import com.bramebex.gridsplus.bean.Task;

public class TaskStateEvent {
    private boolean flag;
    private Task task;

    public TaskStateEvent(Task task, boolean flag) {
        this.task = task;
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }

    public Task getTask() {
        return task;
    }
}
