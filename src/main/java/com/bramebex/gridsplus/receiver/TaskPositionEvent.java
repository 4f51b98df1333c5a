/*
 * Pairs a Task with an int position; the constructor takes the task first, then the position, and
 * neither can be changed afterwards.
 */
package com.bramebex.gridsplus.receiver;

import com.bramebex.gridsplus.bean.Task;

public class TaskPositionEvent {
    private int position;
    private Task task;

    public TaskPositionEvent(Task task, int position) {
        this.task = task;
        this.position = position;
    }

    public Task getTask() {
        return task;
    }

    public int getPosition() {
        return position;
    }
}
