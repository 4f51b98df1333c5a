/*
 * Holds one numbered plan line of a weekly report with its text and status, all strings set
 * through the constructor and changeable through setters.
 */
package com.bramebex.gridsplus.bean.weekly;

/**
 * 下周计划: one row of the weekly report; workStatus "已完成"/"正在进行"/"即将开始".
 */
public class WeeklyNext {

    /**
     * The row's number, kept as text.
     */
    private String number;
    private String content;
    /**
     * One of the three status strings named in the class comment; the setter does not check the
     * value.
     */
    private String workStatus;

    public WeeklyNext(String number, String content, String workStatus) {
        this.number = number;
        this.content = content;
        this.workStatus = workStatus;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(String workStatus) {
        this.workStatus = workStatus;
    }
}
