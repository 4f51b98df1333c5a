/*
 * Carries a flat summary of one workflow application: the applicant, their organisation, the
 * process name and id, the application date and the application content. All six fields are
 * Strings that start null and are stored exactly as their setters receive them.
 */
package com.bramebex.gridsplus.bean.workflow;

public class WorkflowData {
    private String userName;        //用户姓名
    private String organName;       //组织name
    private String processName;     //流程name
    /**
     * The date is kept as text with no parsing or format check, so callers must convert it
     * themselves.
     */
    private String applicationDate; //申请时间
    private String processId;       //流程ID
    private String applicationData; //申请内容

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOrganName() {
        return organName;
    }

    public void setOrganName(String organName) {
        this.organName = organName;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public String getApplicationDate() {
        return applicationDate;
    }

    public void setApplicationDate(String applicationDate) {
        this.applicationDate = applicationDate;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public String getApplicationData() {
        return applicationData;
    }

    public void setApplicationData(String applicationData) {
        this.applicationData = applicationData;
    }

}
