/*
 * Holds one stored push notification. The eleven-argument constructor fills every field, and each
 * field has a getter and setter. Every field is a boxed or reference type, so any of them, id
 * included, may be null. type holds the integer code from PushMessageType.getType rather than the
 * enum itself, so comparisons must go through getType.
 */
package com.bramebex.gridsplus.bean;

/**
 * 推送消息: a row of the PUSH_MESSAGE table; type is a PushMessageType value.
 */
public class PushMessage {

    /**
     * id is boxed and can be null; setId lets a key be assigned after construction.
     */
    private Long id;
    private String accountName;
    private String model;
    private String noticeId;
    private String workFlowType;
    private String instanceId;
    /**
     * contentTime is a plain boxed number, stored as given and never converted to a date here.
     */
    private Long contentTime;
    private Long conversationId;
    private String title;
    private String alert;
    /**
     * type holds a number such as 2 for NOTICE. Unboxing it to an int while it is null throws
     * NullPointerException.
     */
    private Integer type;

    /**
     * Parameter order mirrors field order. The adjacent String ids and the two Longs can be
     * swapped by mistake without a compile error.
     */
    public PushMessage(Long id, String accountName, String model, String noticeId,
            String workFlowType, String instanceId, Long contentTime, Long conversationId,
            String title, String alert, Integer type) {
        this.id = id;
        this.accountName = accountName;
        this.model = model;
        this.noticeId = noticeId;
        this.workFlowType = workFlowType;
        this.instanceId = instanceId;
        this.contentTime = contentTime;
        this.conversationId = conversationId;
        this.title = title;
        this.alert = alert;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getWorkFlowType() {
        return workFlowType;
    }

    public void setWorkFlowType(String workFlowType) {
        this.workFlowType = workFlowType;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public Long getContentTime() {
        return contentTime;
    }

    public void setContentTime(Long contentTime) {
        this.contentTime = contentTime;
    }

    public Long getConversationId() {
        return conversationId;
    }

    public void setConversationId(Long conversationId) {
        this.conversationId = conversationId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
