/*
 * Holds one announcement with mostly read-only fields; only the attachment path and name have
 * setters. Sorting uses the day string in reverse, and identity uses the id.
 */
package com.bramebex.gridsplus.bean;

/**
 * 公告 (announcementVO): level "0"/"1"/"2", read "0"/"1", type "1" for announcements.
 * Equal by id; natural order is newest day first.
 */
public class Notice implements Comparable<Notice> {

    private String id;
    private String title;
    private String username;
    private String day;
    private String content;
    private String annexpath;
    private String annexname;
    private String level;
    private String read;
    private String type;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUsername() {
        return username;
    }

    public String getDay() {
        return day;
    }

    public String getContent() {
        return content;
    }

    public String getAnnexpath() {
        return annexpath;
    }

    public void setAnnexpath(String annexpath) {
        this.annexpath = annexpath;
    }

    public String getAnnexname() {
        return annexname;
    }

    public void setAnnexname(String annexname) {
        this.annexname = annexname;
    }

    public String getLevel() {
        return level;
    }

    public String getRead() {
        return read;
    }

    public String getType() {
        return type;
    }

    // 按日期倒序
    @Override
    public int compareTo(Notice another) {
        // The operands are swapped to invert String.compareTo. With this.day "a" and another.day
        // "b", "b".compareTo("a") is positive, so this sorts after another and larger strings come
        // first. The order matches date order only when every day string has the same fixed-width
        // format.
        return another.getDay().compareTo(this.getDay());
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Notice)) {
            return false;
        }
        // Only id is compared, so equality ignores title, read state and every other field.
        return id.equals(((Notice) obj).id);
    }

    @Override
    public int hashCode() {
        // Uses the same id as equals, keeping the two consistent in hash-based collections.
        return id.hashCode();
    }
}
