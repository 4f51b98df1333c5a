/*
 * Pairs a Task with a boolean flag, both fixed at construction; its shape is the same as
 * TaskStateEvent and only the type differs.
 */
package com.bramebex.gridsplus.receiver;

import com.bramebex.gridsplus.bean.Task;

public class TaskFlagEvent {
    private Task task;
    private boolean flag;

    public TaskFlagEvent(Task task, boolean flag) {
        this.task = task;
        this.flag = flag;
    }

    public Task getTask() {
        return task;
    }

    public boolean getFlag() {
        return flag;
    }
}
