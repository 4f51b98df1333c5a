/*
 * Holds one remembered login as a row id and a phone number, both changeable through setters after
 * construction.
 */
package com.bramebex.gridsplus.bean;

/**
 * 登录过的账号: a row of the USER_NAME table, offered as a suggestion on the login screen.
 */
public class UserName {

    /**
     * Row key of the USER_NAME table; a Long, so it may be null.
     */
    private Long id;
    private String phoneNumber;

    public UserName(Long id, String phoneNumber) {
        this.id = id;
        this.phoneNumber = phoneNumber;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
