/*
 * Holds one calendar entry, and every field has a setter so it can be set after construction. The
 * same start and end are kept in three forms: raw strings as received, millisecond longs for
 * arithmetic and comparison, and display strings. Nothing here keeps these forms in step, so code
 * that changes one must update the others.
 */
package com.bramebex.gridsplus.bean;

/**
 * 日程: start/end as the server sends them, startTime/endTime in milliseconds, strTime* for display.
 */
public class Schedule {

    private String id;
    private String vtorKey;
    private String title;
    private String description;
    private String start;
    private String end;
    private String strTimeStart;
    private String strTimeEnd;
    private String strTimeAllDay;
    /**
     * startTime and endTime are primitive longs, so an unset time reads as 0 rather than null.
     */
    private long startTime;
    private long endTime;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getStrTimeStart() {
        return strTimeStart;
    }

    public void setStrTimeStart(String strTimeStart) {
        this.strTimeStart = strTimeStart;
    }

    public String getStrTimeEnd() {
        return strTimeEnd;
    }

    public void setStrTimeEnd(String strTimeEnd) {
        this.strTimeEnd = strTimeEnd;
    }

    public String getStrTimeAllDay() {
        return strTimeAllDay;
    }

    public void setStrTimeAllDay(String strTimeAllDay) {
        this.strTimeAllDay = strTimeAllDay;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
