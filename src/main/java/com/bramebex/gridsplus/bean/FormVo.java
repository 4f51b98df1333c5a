/*
 * A plain mutable holder for one form or process-instance record, where each getter returns its
 * field and each setter stores the value as given, with no validation, conversion or derived
 * values. Several fields are typed Object, so they accept a value of any type and callers must
 * check and cast what they read back. The create_time field is a primitive long and reads 0 until
 * it is set, while every other field reads null until set.
 */
package com.bramebex.gridsplus.bean;

import java.util.List;

public class FormVo {

    private String id;
    private String tenantId;
    private Object type;
    private String status;
    private String statusLabel;
    private String flag;
    /**
     * Being a primitive, this cannot hold null, so a record with no creation time is
     * indistinguishable from one whose time is 0; update_time below is an Object and can be null.
     */
    private long create_time;
    private String create_time_str;
    private String creater_id;
    /**
     * Typed Object, so the setter accepts any value (a Long, a String, null) and callers must cast
     * on read.
     */
    private Object update_time;
    private Object update_time_str;
    private Object updater_id;
    private String vtorKey;
    private String process_sn;
    private String processId;
    private String formId;
    private String act_instanceId;
    private String name;
    private String application_context;
    private String applyName;
    private Object applyDeptName;
    private Object handlerIds;
    private Object handlerNames;
    private String actKey;
    /**
     * The wildcard lets the setter take a list of any element type, but elements come back only as
     * Object through getInstanceFileVOList.
     */
    private List<?> instanceFileVOList;
    private Object currentStep;


    /**
     * Returns whatever object was last stored; no particular type is enforced.
     */
    public Object getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(Object currentStep) {
        this.currentStep = currentStep;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public Object getType() {
        return type;
    }

    public void setType(Object type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusLabel() {
        return statusLabel;
    }

    public void setStatusLabel(String statusLabel) {
        this.statusLabel = statusLabel;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public long getCreate_time() {
        return create_time;
    }

    /**
     * Takes a primitive, so passing a null Long from a caller would fail on unboxing before
     * reaching this method.
     */
    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getCreate_time_str() {
        return create_time_str;
    }

    public void setCreate_time_str(String create_time_str) {
        this.create_time_str = create_time_str;
    }

    public String getCreater_id() {
        return creater_id;
    }

    public void setCreater_id(String creater_id) {
        this.creater_id = creater_id;
    }

    public Object getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(Object update_time) {
        this.update_time = update_time;
    }

    public Object getUpdate_time_str() {
        return update_time_str;
    }

    public void setUpdate_time_str(Object update_time_str) {
        this.update_time_str = update_time_str;
    }

    public Object getUpdater_id() {
        return updater_id;
    }

    public void setUpdater_id(Object updater_id) {
        this.updater_id = updater_id;
    }

    public String getVtorKey() {
        return vtorKey;
    }

    public void setVtorKey(String vtorKey) {
        this.vtorKey = vtorKey;
    }

    public String getProcess_sn() {
        return process_sn;
    }

    public void setProcess_sn(String process_sn) {
        this.process_sn = process_sn;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getAct_instanceId() {
        return act_instanceId;
    }

    public void setAct_instanceId(String act_instanceId) {
        this.act_instanceId = act_instanceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApplication_context() {
        return application_context;
    }

    public void setApplication_context(String application_context) {
        this.application_context = application_context;
    }

    public String getApplyName() {
        return applyName;
    }

    public void setApplyName(String applyName) {
        this.applyName = applyName;
    }

    public Object getApplyDeptName() {
        return applyDeptName;
    }

    public void setApplyDeptName(Object applyDeptName) {
        this.applyDeptName = applyDeptName;
    }

    public Object getHandlerIds() {
        return handlerIds;
    }

    public void setHandlerIds(Object handlerIds) {
        this.handlerIds = handlerIds;
    }

    public Object getHandlerNames() {
        return handlerNames;
    }

    public void setHandlerNames(Object handlerNames) {
        this.handlerNames = handlerNames;
    }

    public String getActKey() {
        return actKey;
    }

    public void setActKey(String actKey) {
        this.actKey = actKey;
    }


    public List<?> getInstanceFileVOList() {
        // Returns the stored list reference itself, so a caller that modifies it changes the list
        // held by this object.
        return instanceFileVOList;
    }

    public void setInstanceFileVOList(List<?> instanceFileVOList) {
        // Keeps the caller's list reference rather than a copy; later changes the caller makes to
        // that list show up here.
        this.instanceFileVOList = instanceFileVOList;
    }
}
