/*
 * Holds one comment on a topic as read-only strings. The class has no setters and no constructor
 * arguments, so its fields are set only through reflection, such as Gson. A key absent from the
 * source leaves its field null.
 */
package com.bramebex.gridsplus.bean;

/**
 * 话题的评论 (topic/discuss).
 */
public class Comment {

    private String id;
    private String vtorKey;
    private String content;
    private String createName;
    private String createTimeStr;
    private String createHeadImgUrl;
    private String creater_id;

    public String getId() {
        return id;
    }

    public String getVtorKey() {
        return vtorKey;
    }

    public String getContent() {
        return content;
    }

    public String getCreateName() {
        return createName;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public String getCreateHeadImgUrl() {
        return createHeadImgUrl;
    }

    public String getCreater_id() {
        return creater_id;
    }
}
