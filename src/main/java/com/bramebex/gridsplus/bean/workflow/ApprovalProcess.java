/*
 * Describes one approval process definition as a serializable bean linking a process id to a form
 * id and an actKey, plus a name and description. Fields are plain Strings with no checks. No
 * equals or hashCode is defined, so two instances with the same id stay distinct objects in
 * collections.
 */
package com.bramebex.gridsplus.bean.workflow;

import java.io.Serializable;

public class ApprovalProcess implements Serializable {

    private String id;//流程id
    private String vtorKey;
    private String name;
    private String description;
    private String formId;//表单id
    private String actKey;

    public ApprovalProcess(){}

    /**
     * Argument order matches field order, and every value is stored as given, null included.
     */
    public ApprovalProcess(String id, String vtorKey,String name, String description, String formId, String actKey) {
        this.id = id;
        this.vtorKey = vtorKey;
        this.name = name;
        this.description = description;
        this.formId = formId;
        this.actKey = actKey;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVtorKey() {
        return vtorKey;
    }

    public void setVtorKey(String vtorKey) {
        this.vtorKey = vtorKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getActKey() {
        return actKey;
    }

    public void setActKey(String actKey) {
        this.actKey = actKey;
    }

}
