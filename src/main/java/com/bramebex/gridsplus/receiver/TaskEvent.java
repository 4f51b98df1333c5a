/*
 * Wraps one Task reference, set only through the constructor, as a single event object.
 */
package com.bramebex.gridsplus.receiver;

import com.bramebex.gridsplus.bean.Task;

public class TaskEvent {
    private Task task;

    public TaskEvent(Task task) {
        this.task = task;
    }

    public Task getTask() {
        return task;
    }
}
