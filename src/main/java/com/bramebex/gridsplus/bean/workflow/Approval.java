/*
 * Models one workflow approval record as a serializable bean whose identity is its id and whose
 * natural order runs by create_time_str, larger strings first. Both time fields exist in two
 * forms, a long and a String, that are set separately, and the ordering reads only the String
 * form. equals and hashCode both read id, so id must be set before an instance goes into a hash
 * set or map, and compareTo needs create_time_str on both sides before sorting.
 */
package com.bramebex.gridsplus.bean.workflow;

import java.io.Serializable;

public class Approval implements Serializable, Comparable<Approval>{
    private String id;//编号
    private String tenantId;
    private String type;
    private String status;
    private String statusLabel;
    private String flag;
    /**
     * These primitive longs default to 0 under the no-argument and id-only constructors, unlike
     * the String fields, which default to null.
     */
    private long create_time;
    private long update_time;
    /**
     * Nothing derives this text from create_time; compareTo sorts on this field alone, so it must
     * be filled for any instance that gets sorted.
     */
    private String create_time_str;//申请时间
    private String update_time_str;
    private String creater_id;
    private String updater_id;
    private String vtorKey;
    private String process_sn;//流水号
    private String processId;//流程id
    private String formId;//表单id
    private String act_instanceId;
    private String name;//流程名字
    private String application_context;//申请原因
    private String applyName;
    private String applyDeptName;//申请部门
    private String handlerIds;
    private String handlerNames;//审批人名字
    private String actKey;
    private String currentStep;//当前应该审批阶段
    private String instanceFileVOList;//附件
    private String leaderName;//审批领导

    /**
     * read is a free String; no fixed set of values is enforced here.
     */
    private String read;

    /**
     * Leaves every field unset; id stays null, so hashCode, and equals called on such an instance,
     * throw NullPointerException until setId is called.
     */
    public Approval(){}

    /**
     * Sets only id, which is enough for hashing and equality, for example to look up a stored
     * approval by id in a HashSet.
     */
    public Approval(String id){
        this.id = id;
    }

    /**
     * Arguments follow field declaration order. create_time and update_time arrive as Long and are
     * unboxed into the long fields, so passing null for either throws NullPointerException.
     */
    public Approval(String id, String tenantId, String type, String status, String statusLabel, String flag, Long create_time, Long update_time, String create_time_str, String update_time_str, String creater_id, String updater_id, String vtorKey, String process_sn, String processId, String formId, String act_instanceId, String name, String application_context, String applyName, String applyDeptName, String handlerIds, String handlerNames, String actKey, String currentStep, String instanceFileVOList,String leaderName,String read) {
        this.id = id;
        this.tenantId = tenantId;
        this.type = type;
        this.status = status;
        this.statusLabel = statusLabel;
        this.flag = flag;
        this.create_time = create_time;
        this.update_time = update_time;
        this.create_time_str = create_time_str;
        this.update_time_str = update_time_str;
        this.creater_id = creater_id;
        this.updater_id = updater_id;
        this.vtorKey = vtorKey;
        this.process_sn = process_sn;
        this.processId = processId;
        this.formId = formId;
        this.act_instanceId = act_instanceId;
        this.name = name;
        this.application_context = application_context;
        this.applyName = applyName;
        this.applyDeptName = applyDeptName;
        this.handlerIds = handlerIds;
        this.handlerNames = handlerNames;
        this.actKey = actKey;
        this.currentStep = currentStep;
        this.instanceFileVOList = instanceFileVOList;
        this.leaderName = leaderName;
        this.read = read;
    }

    public String getRead() {
        return read;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public String getLeaderName() {
        return leaderName;
    }

    public void setLeaderName(String leaderName) {
        this.leaderName = leaderName;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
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
     * Changing create_time leaves create_time_str and the sort order untouched.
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

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public String getUpdate_time_str() {
        return update_time_str;
    }

    public void setUpdate_time_str(String update_time_str) {
        this.update_time_str = update_time_str;
    }

    public String getUpdater_id() {
        return updater_id;
    }

    public void setUpdater_id(String updater_id) {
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

    public String getApplyDeptName() {
        return applyDeptName;
    }

    public void setApplyDeptName(String applyDeptName) {
        this.applyDeptName = applyDeptName;
    }

    public String getHandlerIds() {
        return handlerIds;
    }

    public void setHandlerIds(String handlerIds) {
        this.handlerIds = handlerIds;
    }

    public String getHandlerNames() {
        return handlerNames;
    }

    public void setHandlerNames(String handlerNames) {
        this.handlerNames = handlerNames;
    }

    public String getActKey() {
        return actKey;
    }

    public void setActKey(String actKey) {
        this.actKey = actKey;
    }

    public String getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(String currentStep) {
        this.currentStep = currentStep;
    }

    public String getInstanceFileVOList() {
        return instanceFileVOList;
    }

    public void setInstanceFileVOList(String instanceFileVOList) {
        this.instanceFileVOList = instanceFileVOList;
    }

    @Override
    public int hashCode() {
        // Derived from id alone, so it agrees with equals and two approvals with the same id hash
        // alike. Adding 32 only shifts the String hash: with id "a" (hash 97) the result is 129.
        return this.id.hashCode() + 32;
    }

    @Override
    public boolean equals(Object o) {
        // A null or non-Approval argument fails instanceof and yields false before any field is
        // read.
        if(!(o instanceof Approval)){
            return false;
        }else{
            Approval entity = (Approval)o;
            // Only ids are compared, so every other field may differ. If the other id is null the
            // result is false, but a null id on this side throws.
            return this.id.equals(entity.id);
        }
    }

    @Override
    public int compareTo(Approval o) {
        // Arguments are swapped to reverse String order: with this at "A1" and o at "B2",
        // "B2".compareTo("A1") is positive, so this sorts after o and larger strings come first.
        // Equality uses id, so two approvals with equal create_time_str but different ids compare
        // as 0, and a TreeSet would keep only one of them.
        return o.getCreate_time_str().compareTo(this.getCreate_time_str());
    }
}
