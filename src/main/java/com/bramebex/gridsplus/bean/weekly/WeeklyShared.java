/*
 * Holds a report shared with the user: its id, owner account and name, and last update time as
 * text; Serializable, so it can go through Java serialization.
 */
package com.bramebex.gridsplus.bean.weekly;

import java.io.Serializable;

/**
 * A weekly report shared with the current user.
 */
public class WeeklyShared implements Serializable {

    private String id;
    private String accountId;
    private String userName;
    private String lastUpdatetime;

    public String getId() {
        return id;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getUserName() {
        return userName;
    }

    public String getLastUpdatetime() {
        return lastUpdatetime;
    }
}
