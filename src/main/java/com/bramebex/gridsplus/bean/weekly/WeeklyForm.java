/*
 * Holds one weekly report as a mutable bean with a no-argument constructor and a getter and setter
 * per field, so it can be filled field by field and read back. Every field starts as null until
 * its setter runs, and no method checks or converts what is stored. The report body is split into
 * two lists of items plus a list of shared employee ids, each kept as the very list instance
 * passed in.
 */
package com.bramebex.gridsplus.bean.weekly;

import java.util.List;

public class WeeklyForm {

    private String id;
    /**
     * Fields typed Object accept any value, so readers must cast and check the runtime type
     * themselves; nothing here limits them to one kind.
     */
    private Object tenantId;
    private String type;
    private Object status;
    private Object statusLabel;
    private Object flag;
    /**
     * create_time and create_time_str are set independently, and nothing keeps the text form in
     * step with the raw value.
     */
    private Object create_time;
    private Object create_time_str;
    private Object creater_id;
    private Object update_time;
    private Object update_time_str;
    private Object updater_id;
    private Object vtorKey;
    private Object q_statusList;
    /**
     * weekReportTime is a plain String with no parsing, so any format passes through unchanged.
     */
    private String weekReportTime;
    private String finalReport;
    private String accessoryId;
    /**
     * The two item lists use different element types, WeeklyThis and WeeklyNext, so entries cannot
     * move between them without conversion.
     */
    private List<WeeklyThis> thisWorkReportVO;
    private List<WeeklyNext> nextWorkReportVO;
    private List<String> shareEmployeeId;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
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

    public Object getQ_statusList() {
        return q_statusList;
    }

    public void setQ_statusList(Object q_statusList) {
        this.q_statusList = q_statusList;
    }

    public String getWeekReportTime() {
        return weekReportTime;
    }

    public void setWeekReportTime(String weekReportTime) {
        this.weekReportTime = weekReportTime;
    }

    public String getFinalReport() {
        return finalReport;
    }

    public void setFinalReport(String finalReport) {
        this.finalReport = finalReport;
    }

    public String getAccessoryId() {
        return accessoryId;
    }

    public void setAccessoryId(String accessoryId) {
        this.accessoryId = accessoryId;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing through the result changes
     * this form; the result is null until setThisWorkReportVO runs.
     */
    public List<WeeklyThis> getThisWorkReportVO() {
        return thisWorkReportVO;
    }

    /**
     * Keeps the caller's list by reference, so later edits the caller makes to it show through
     * this form.
     */
    public void setThisWorkReportVO(List<WeeklyThis> thisWorkReportVO) {
        this.thisWorkReportVO = thisWorkReportVO;
    }

    public List<WeeklyNext> getNextWorkReportVO() {
        return nextWorkReportVO;
    }

    public void setNextWorkReportVO(List<WeeklyNext> nextWorkReportVO) {
        this.nextWorkReportVO = nextWorkReportVO;
    }

    /**
     * Follows the same sharing rule as the report lists: the returned list is the stored instance
     * and may be null.
     */
    public List<String> getShareEmployeeId() {
        return shareEmployeeId;
    }

    public void setShareEmployeeId(List<String> shareEmployeeId) {
        this.shareEmployeeId = shareEmployeeId;
    }
}
