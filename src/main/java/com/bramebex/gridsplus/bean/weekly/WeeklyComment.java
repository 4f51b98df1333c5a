/*
 * Holds one comment on a weekly report: its id, the writer's account and name, the text, its
 * creation time and the replied-to user name, all as strings with getters only.
 */
package com.bramebex.gridsplus.bean.weekly;

/**
 * 周报的评论.
 */
public class WeeklyComment {

    private String id;
    private String accountId;
    private String userName;
    private String content;
    private String createDate;
    private String replyer_userName;

    public String getId() {
        return id;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getReplyer_userName() {
        return replyer_userName;
    }
}
