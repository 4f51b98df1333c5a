/*
 * Holds the locally kept state of one conversation for a login account: the target, update and pin
 * times, pin and push flags, push type, title and content, unread count and an image path.
 * ConversationWrapperDao maps the twelve persisted fields, id included, to the
 * CONVERSATION_WRAPPER table through the twelve-argument constructor and the setters. The jpush
 * Conversation object exists only in memory: it has no column, is not written to a parcel, and is
 * set through setConversation. The Parcelable methods copy fields in one fixed order that both
 * sides must keep.
 */
package com.bramebex.gridsplus.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jpush.im.android.api.model.Conversation;

/**
 * jpush 相关表
 * */
public class ConversationWrapper implements Parcelable{
    /**
     * Null until the row is inserted; ConversationWrapperDao.updateKeyAfterInsert then sets it
     * from the SQLite row id.
     */
    private Long id;

    /*
    * 用户登录的账号名
    * */
    private String loginAccountName;


    /*
    * 更新时间
    * */
    private long updateTime;


    /*
    * 通信的对象
    * */
    private String targetId;


    /*
    * 设置置顶时间
    * */
    private long setTopTime;


    /*
    * 是否置顶
    * */
    private boolean isSetTop;

    /*
    * 是否为推送消息
    * */
    private boolean isPushType;

    /*
    * 推送消息的类型
    * */
    private int pushType;

    /*
    * 推送消息的标题
    * */
    private String pushTitle;

    private String pushContent;


    /**
     * A primitive int, so a wrapper built with the no-argument constructor stores 0 in the NOT
     * NULL UNREAD_COUNT column.
     */
    private int unreadCount;

    /*
    * 图片地址
    * */
    private String picFilePath;

    /**
     * Not mapped by ConversationWrapperDao and not parceled; it stays null until setConversation
     * is called on this instance.
     */
    private Conversation conversation;


    /**
     * The argument order follows column ordinals 0 to 11, which ConversationWrapperDao.readEntity
     * relies on when it passes cursor values by position.
     */
    public ConversationWrapper(Long id, String loginAccountName, long updateTime, String targetId,
            long setTopTime, boolean isSetTop, boolean isPushType, int pushType, String pushTitle,
            String pushContent, int unreadCount, String picFilePath) {
        this.id = id;
        this.loginAccountName = loginAccountName;
        this.updateTime = updateTime;
        this.targetId = targetId;
        this.setTopTime = setTopTime;
        this.isSetTop = isSetTop;
        this.isPushType = isPushType;
        this.pushType = pushType;
        this.pushTitle = pushTitle;
        this.pushContent = pushContent;
        this.unreadCount = unreadCount;
        this.picFilePath = picFilePath;
    }

    /**
     * Leaves references null and primitives at zero or false; the setters then fill the fields one
     * by one.
     */
    public ConversationWrapper() {
    }

    /**
     * Reads must follow writeToParcel in both order and type. Inserting a read in the middle would
     * shift every later field.
     */
    protected ConversationWrapper(Parcel in) {
        loginAccountName = in.readString();
        updateTime = in.readLong();
        targetId = in.readString();
        setTopTime = in.readLong();
        // Each boolean comes from one byte, and any non-zero byte reads as true.
        isSetTop = in.readByte() != 0;
        isPushType = in.readByte() != 0;
        pushType = in.readInt();
        pushTitle = in.readString();
        pushContent = in.readString();
        unreadCount = in.readInt();
        picFilePath = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild single instances and arrays when reading this type from a
     * Parcel.
     */
    public static final Creator<ConversationWrapper> CREATOR = new Creator<ConversationWrapper>() {
        @Override
        public ConversationWrapper createFromParcel(Parcel in) {
            return new ConversationWrapper(in);
        }

        @Override
        public ConversationWrapper[] newArray(int size) {
            return new ConversationWrapper[size];
        }
    };

    public Conversation getConversation() {
        return this.conversation;
    }
    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLoginAccountName() {
        return this.loginAccountName;
    }

    public void setLoginAccountName(String loginAccountName) {
        this.loginAccountName = loginAccountName;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
  
    public String getTargetId() {
        return this.targetId;
    }
    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }
    public long getSetTopTime() {
        return this.setTopTime;
    }
    public void setSetTopTime(long setTopTime) {
        this.setTopTime = setTopTime;
    }
    public boolean getIsSetTop() {
        return this.isSetTop;
    }
    public void setIsSetTop(boolean isSetTop) {
        this.isSetTop = isSetTop;
    }
    public boolean getIsPushType() {
        return this.isPushType;
    }
    public void setIsPushType(boolean isPushType) {
        this.isPushType = isPushType;
    }
    public int getPushType() {
        return this.pushType;
    }
    public void setPushType(int pushType) {
        this.pushType = pushType;
    }
    public String getPushTitle() {
        return this.pushTitle;
    }
    public void setPushTitle(String pushTitle) {
        this.pushTitle = pushTitle;
    }
    public String getPushContent() {
        return this.pushContent;
    }
    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }
    public int getUnreadCount() {
        return this.unreadCount;
    }
    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
    public String getPicFilePath() {
        return this.picFilePath;
    }
    public void setPicFilePath(String picFilePath) {
        this.picFilePath = picFilePath;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with the Parcel constructor above, so a new field must
        // be added at the same position in both.
        dest.writeString(loginAccountName);
        dest.writeLong(updateTime);
        dest.writeString(targetId);
        dest.writeLong(setTopTime);
        dest.writeByte((byte) (isSetTop ? 1 : 0));
        dest.writeByte((byte) (isPushType ? 1 : 0));
        dest.writeInt(pushType);
        dest.writeString(pushTitle);
        dest.writeString(pushContent);
        dest.writeInt(unreadCount);
        dest.writeString(picFilePath);
    }
}
