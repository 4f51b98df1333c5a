/*
 * Holds one project and implements Serializable, so it can be written whole with Java
 * serialization, for example as an Intent extra. secret, taskNum and taskFinishNum are primitive
 * ints, so a missing value reads as 0 rather than null.
 */
package com.bramebex.gridsplus.bean;

import java.io.Serializable;

/**
 * 项目; secret: 项目是否保密.
 */
public class Project implements Serializable {

    private String id;
    private String title;
    private String leaderName;
    private String managerId;
    private String vtorKey;
    private int secret;
    /**
     * taskNum and taskFinishNum are stored independently, and nothing in this class keeps
     * taskFinishNum at or below taskNum.
     */
    private int taskNum;
    private int taskFinishNum;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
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

    public String getVtorKey() {
        return vtorKey;
    }

    public int getSecret() {
        return secret;
    }

    public void setSecret(int secret) {
        this.secret = secret;
    }

    public int getTaskNum() {
        return taskNum;
    }

    public void setTaskNum(int taskNum) {
        this.taskNum = taskNum;
    }

    public int getTaskFinishNum() {
        return taskFinishNum;
    }

    public void setTaskFinishNum(int taskFinishNum) {
        this.taskFinishNum = taskFinishNum;
    }
}
