/*
 * Holds registration data that is carried between steps in a Bundle under "data", which is why it
 * implements Serializable. The phone step sets phone and code, and the form step adds nickname,
 * password and repeat password. The other setters hold company, tenant, register type, invite and
 * email details. Only setters are defined here.
 */
package com.bramebex.gridsplus.activity.user.model;

import java.io.Serializable;

public class RegisterForm implements Serializable {

    private String phone;
    private String nickname;
    private String code;
    private String password;
    /**
     * Kept alongside password; the form step stores it only after the two match.
     */
    private String rePassword;
    private String companyName;
    private String tenantCode;
    private String tenantId;
    private String registerType;
    private String inviteCode;
    private String email;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRePassword(String rePassword) {
        this.rePassword = rePassword;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setRegisterType(String registerType) {
        this.registerType = registerType;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
