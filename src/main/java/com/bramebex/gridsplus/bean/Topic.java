/*
 * Plain serializable bean for one discussion topic or post. It carries metadata, display text and
 * counters as fields that are read and written only through getters and setters, with no
 * validation or conversion. It overrides neither equals nor hashCode, so two Topic objects with
 * the same id stay distinct in collections.
 */
package com.bramebex.gridsplus.bean;

import java.io.Serializable;

/**
 * 话题
 */
public class Topic implements Serializable {

    /**
     * Not used for equality, because Topic keeps Object's identity-based equals; a lookup by id
     * must compare getId() explicitly.
     */
    private String id;
    private String tenantId;
    private String type; //帖子类型
    private String status;//帖子状态
    private String statusLabel;
    private String flag;
    /**
     * A primitive long, unlike update_time, which is a String. If it is never set, it reads back
     * as 0 rather than null.
     */
    private long create_time;
    /**
     * Two string forms of the creation time exist, this one and createTimeStr. Their setters are
     * independent, so setting one leaves the other unchanged.
     */
    private String create_time_str;
    private String creater_id;//创建人ID
    private String update_time;//更新时间
    private String update_time_str;
    private String updater_id;
    private String vtorKey;
    private String title;//话题主题
    private String fileId; //封面图片
    private String lable;//标签字段
    private String depict;//描述字段
    private String content;//帖子详情内容
    private String authorName;//创建者名
    /**
     * discussNum and groupNum are primitive ints that stay 0 until their setters run, and nothing
     * in Topic keeps them in step with other data.
     */
    private int discussNum;//评论数量
    private int groupNum;//组员数
    /**
     * Stored like any other field; nothing in Topic fills it from title, depict or content.
     */
    private String searchtext;//全文搜索字段
    private String createTimeStr;//创建时间


    public void setId(String id) {
        this.id = id;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusLabel(String statusLabel) {
        this.statusLabel = statusLabel;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    /**
     * Stores the value as given, without deriving create_time_str or createTimeStr from it.
     */
    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setCreate_time_str(String create_time_str) {
        this.create_time_str = create_time_str;
    }

    public void setCreater_id(String creater_id) {
        this.creater_id = creater_id;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public void setUpdate_time_str(String update_time_str) {
        this.update_time_str = update_time_str;
    }

    public void setUpdater_id(String updater_id) {
        this.updater_id = updater_id;
    }

    public void setVtorKey(String vtorKey) {
        this.vtorKey = vtorKey;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public void setDepict(String depict) {
        this.depict = depict;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setDiscussNum(int discussNum) {
        this.discussNum = discussNum;
    }

    public void setGroupNum(int groupNum) {
        this.groupNum = groupNum;
    }

    public void setSearchtext(String searchtext) {
        this.searchtext = searchtext;
    }

    public void setCreateTimeStr(String createTimeStr) {
        this.createTimeStr = createTimeStr;
    }

    public String getId() {

        return id;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusLabel() {
        return statusLabel;
    }

    public String getFlag() {
        return flag;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getCreate_time_str() {
        return create_time_str;
    }

    public String getCreater_id() {
        return creater_id;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getUpdate_time_str() {
        return update_time_str;
    }

    public String getUpdater_id() {
        return updater_id;
    }

    public String getVtorKey() {
        return vtorKey;
    }

    public String getTitle() {
        return title;
    }

    public String getFileId() {
        return fileId;
    }

    public String getLable() {
        return lable;
    }

    public String getDepict() {
        return depict;
    }

    public String getContent() {
        return content;
    }

    public String getAuthorName() {
        return authorName;
    }

    public int getDiscussNum() {
        return discussNum;
    }

    public int getGroupNum() {
        return groupNum;
    }

    public String getSearchtext() {
        return searchtext;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }
}
