/*
 * Holds one record of an icon resource id, an applyName, an isAdd flag and a list position.
 * ApplyDao stores it as a row of the APPLY table, and it can also be passed between Android
 * components as a Parcelable. The DAO fills it through the five-argument constructor or the
 * setters. writeToParcel and the Parcel constructor copy the same five fields in one fixed order.
 */
package com.bramebex.gridsplus.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Apply implements Parcelable{

    /**
     * Null until the row is inserted. ApplyDao.updateKeyAfterInsert then sets it to the SQLite row
     * id, and ApplyDao.hasKey treats null as not yet stored.
     */
    private Long id;

    private int resId;

    /*
    * 申请事项名
    * */
    private String applyName;

    /*
    * 是否可以添加到常用中
    * */
    private boolean isAdd;

    /*
   * 在list中的位置
   * */
    private int position;


    public Apply(Long id, int resId, String applyName, boolean isAdd, int position) {
        this.id = id;
        this.resId = resId;
        this.applyName = applyName;
        this.isAdd = isAdd;
        this.position = position;
    }

    public Apply() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getResId() {
        return this.resId;
    }
    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getApplyName() {
        return this.applyName;
    }
    public void setApplyName(String applyName) {
        this.applyName = applyName;
    }

    public boolean getIsAdd() {
        return this.isAdd;
    }
    public void setIsAdd(boolean isAdd) {
        this.isAdd = isAdd;
    }

    public int getPosition() {
        return this.position;
    }
    public void setPosition(int position) {
        this.position = position;
    }


    // Parcelable 序列化

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used instead of writeLong because id may be null; readValue in the Parcel
        // constructor restores either null or the Long.
        dest.writeValue(this.id);
        dest.writeInt(this.resId);
        dest.writeString(this.applyName);
        // The boolean travels as one byte, 1 or 0, and any non-zero byte reads back as true.
        dest.writeByte(this.isAdd ? (byte) 1 : (byte) 0);
        dest.writeInt(this.position);
    }

    /**
     * Reads must follow the exact order and types of writeToParcel, or every later field shifts.
     */
    protected Apply(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.resId = in.readInt();
        this.applyName = in.readString();
        this.isAdd = in.readByte() != 0;
        this.position = in.readInt();
    }

    public static final Creator<Apply> CREATOR = new Creator<Apply>() {
        @Override
        public Apply createFromParcel(Parcel source) {
            return new Apply(source);
        }

        @Override
        public Apply[] newArray(int size) {
            return new Apply[size];
        }
    };
}
