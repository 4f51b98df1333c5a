/*
 * Wraps one Project reference so it can travel as a single event object.
 */
package com.bramebex.gridsplus.receiver;

import com.bramebex.gridsplus.bean.Project;

public class ProjectEvent {
    private Project project;

    public ProjectEvent(Project project) {
        this.project = project;
    }

    public Project getProject() {
        return project;
    }
}
