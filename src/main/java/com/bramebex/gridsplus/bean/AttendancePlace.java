/*
 * Plain holder for an attendance place record: a String id, the attendancePlace text, an int
 * effectiveRange, and lng and lat kept as Strings rather than numbers. It has only setters and
 * getters with no checks, so every value, null included, is stored exactly as given.
 */
package com.bramebex.gridsplus.bean;

public class AttendancePlace {

    private String id;
    private String attendancePlace;
    private int effectiveRange;
    private String lng;
    private String lat;

    public void setId(String id) {
        this.id = id;
    }

    public void setAttendancePlace(String attendancePlace) {
        this.attendancePlace = attendancePlace;
    }

    public void setEffectiveRange(int effectiveRange) {
        this.effectiveRange = effectiveRange;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getId() {
        return id;
    }

    public String getAttendancePlace() {
        return attendancePlace;
    }

    public int getEffectiveRange() {
        return effectiveRange;
    }

    public String getLng() {
        return lng;
    }

    public String getLat() {
        return lat;
    }
}
