/*
 * Holds one task, which can travel between Android components as a Parcelable, while compareTo
 * supplies the sort order. Most fields are read-only; only isAttention and leaderName have
 * setters, so local edits are limited to those two. The Parcel write and read sequences list the
 * same thirteen fields in the same positions: eleven strings, then two ints.
 */
package com.bramebex.gridsplus.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 任务: urgency "0"/"1"/"2", isAttention "0"/"1", process 0-100, locked 0 = editable.
 * Natural order: nearest due date first.
 */
public class Task implements Parcelable, Comparable<Task> {

    private String id;
    private String title;
    private String description;
    private String dueDate;
    private String urgency;
    private String isAttention;
    private String leaderName;
    private String managerId;
    private String projectId;
    private String stageId;
    private String vtorKey;
    /**
     * process and locked are primitive ints, never null, and the empty constructor leaves both at
     * 0.
     */
    private int process;
    private int locked;

    /**
     * The empty constructor leaves every string null and both ints 0, the state a reflective
     * filler starts from.
     */
    public Task() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getUrgency() {
        return urgency;
    }

    public String getIsAttention() {
        return isAttention;
    }

    public void setIsAttention(String isAttention) {
        this.isAttention = isAttention;
    }

    public String getLeaderName() {
        return leaderName;
    }

    public void setLeaderName(String leaderName) {
        this.leaderName = leaderName;
    }

    public String getManagerId() {
        return managerId;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getStageId() {
        return stageId;
    }

    public String getVtorKey() {
        return vtorKey;
    }

    public int getProcess() {
        return process;
    }

    public int getLocked() {
        return locked;
    }

    // 按截止日期排序
    @Override
    public int compareTo(Task another) {
        // Plain string comparison of dueDate: "a" sorts before "b", so smaller strings come first.
        // This follows date order only when all due dates share one fixed-width format. Both tasks
        // need a non-null dueDate, because the method is called on one and passed the other.
        return this.getDueDate().compareTo(another.getDueDate());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order here must match the Parcel constructor below: the strings first, then process, then
     * locked.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.dueDate);
        dest.writeString(this.urgency);
        dest.writeString(this.isAttention);
        dest.writeString(this.leaderName);
        dest.writeString(this.managerId);
        dest.writeString(this.projectId);
        dest.writeString(this.stageId);
        dest.writeString(this.vtorKey);
        dest.writeInt(this.process);
        dest.writeInt(this.locked);
    }

    /**
     * Each read takes the next value in write order. An int read where a string was written would
     * misalign every later field.
     */
    protected Task(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.dueDate = in.readString();
        this.urgency = in.readString();
        this.isAttention = in.readString();
        this.leaderName = in.readString();
        this.managerId = in.readString();
        this.projectId = in.readString();
        this.stageId = in.readString();
        this.vtorKey = in.readString();
        this.process = in.readInt();
        this.locked = in.readInt();
    }

    /**
     * Android reads this static CREATOR to rebuild Task objects from a Parcel, and newArray only
     * allocates an array of nulls.
     */
    public static final Creator<Task> CREATOR = new Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel source) {
            return new Task(source);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };
}
