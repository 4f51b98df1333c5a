/*
 * Wraps one Project reference; it has the same shape as ProjectEvent and differs only by type.
 */
package com.bramebex.gridsplus.receiver;

import com.bramebex.gridsplus.bean.Project;

public class ProjectUpdateEvent {
    private Project project;

    public ProjectUpdateEvent(Project project) {
        this.project = project;
    }

    public Project getProject() {
        return project;
    }
}
