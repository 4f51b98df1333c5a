/*
 * Wraps one Project reference; its type alone sets it apart from the other project events.
 */
package com.bramebex.gridsplus.receiver;

import com.bramebex.gridsplus.bean.Project;

public class ProjectOpenEvent {
    private Project project;

    public ProjectOpenEvent(Project project) {
        this.project = project;
    }

    public Project getProject() {
        return project;
    }
}
