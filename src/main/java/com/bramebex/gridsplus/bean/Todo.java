package com.bramebex.gridsplus.bean;

import java.io.Serializable;

/**
 * 待办事件
 */
public class Todo implements Serializable, Comparable<Todo> {
    private String id;//待办事项ID
    /**
     * This and the other Object-typed fields accept any value and return it uncast, so callers
     * decide the runtime type and cast it themselves.
     */
    private Object tenantId;
    private Object type;
    private Object status;
    private Object statusLabel;
    private Object flag;
    private Object create_time;
    private Object create_time_str;
    private Object creater_id;
    private Object update_time;
    private Object update_time_str;
    private Object updater_id;
    private Object vtorKey;
    private String process_sn;//流程SN编号
    private Object processId;//流程ID
    private Object formId;//表单ID
    private Object act_instanceId;//流程实例ID
    private String name;//流程定义名称
    private Object application_context;//流程定义上下文
    private String applyName;//申请人名称
    private Object applyDeptName;//单位部门名称
    private Object handlerIds;//代办人ID集合
    private Object handlerNames;//代办人名称集合
    private Object actKey;//流程节点标识
    private String currentStep;//流程节点名称
    private String applyDept;//单位、部门
    /**
     * Kept as a String and ordered with String.compareTo in compareTo, so its text format decides
     * whether that ordering follows time.
     */
    private String applyTime;//申请时间
    private Object instanceFileVOList;//流程表单信息
    private String approveActionType;//审核结果
    private String taskId;//任务ID

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Object getTenantId() {
        return tenantId;
    }

    public void setTenantId(Object tenantId) {
        this.tenantId = tenantId;
    }

    public Object getType() {
        return type;
    }

    public void setType(Object type) {
        this.type = type;
    }

    public Object getStatus() {
        return status;
    }

    public void setStatus(Object status) {
        this.status = status;
    }

    public Object getStatusLabel() {
        return statusLabel;
    }

    public void setStatusLabel(Object statusLabel) {
        this.statusLabel = statusLabel;
    }

    public Object getFlag() {
        return flag;
    }

    public void setFlag(Object flag) {
        this.flag = flag;
    }

    public Object getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Object create_time) {
        this.create_time = create_time;
    }

    public Object getCreate_time_str() {
        return create_time_str;
    }

    public void setCreate_time_str(Object create_time_str) {
        this.create_time_str = create_time_str;
    }

    public Object getCreater_id() {
        return creater_id;
    }

    public void setCreater_id(Object creater_id) {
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

    public Object getVtorKey() {
        return vtorKey;
    }

    public void setVtorKey(Object vtorKey) {
        this.vtorKey = vtorKey;
    }

    public String getProcess_sn() {
        return process_sn;
    }

    public void setProcess_sn(String process_sn) {
        this.process_sn = process_sn;
    }

    public Object getProcessId() {
        return processId;
    }

    public void setProcessId(Object processId) {
        this.processId = processId;
    }

    public Object getFormId() {
        return formId;
    }

    public void setFormId(Object formId) {
        this.formId = formId;
    }

    public Object getAct_instanceId() {
        return act_instanceId;
    }

    public void setAct_instanceId(Object act_instanceId) {
        this.act_instanceId = act_instanceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getApplication_context() {
        return application_context;
    }

    public void setApplication_context(Object application_context) {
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

    public Object getActKey() {
        return actKey;
    }

    public void setActKey(Object actKey) {
        this.actKey = actKey;
    }

    public String getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(String currentStep) {
        this.currentStep = currentStep;
    }

    public Object getInstanceFileVOList() {
        return instanceFileVOList;
    }

    public void setInstanceFileVOList(Object instanceFileVOList) {
        this.instanceFileVOList = instanceFileVOList;
    }

    public String getApplyDept() {
        return applyDept;
    }

    public void setApplyDept(String applyDept) {
        this.applyDept = applyDept;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public String getApproveActionType() {
        return approveActionType;
    }

    public void setApproveActionType(String approveActionType) {
        this.approveActionType = approveActionType;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    // 按申请时间倒序
    @Override
    public int compareTo(Todo another) {
        return another.getApplyTime().compareTo(this.getApplyTime());
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Todo)) {
            return false;
        } else {
            Todo todo = (Todo)obj;
            return this.id.equals(todo.id);
        }
    }

    @Override
    public int hashCode() {
        // Adding a constant still gives equal hashes whenever ids are equal, as equals requires.
        // Like equals, this throws NullPointerException if id is null.
        return id.hashCode() + 32;
    }
}
