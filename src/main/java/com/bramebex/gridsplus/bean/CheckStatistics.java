/*
 * Holds one punch-card record as five Strings (punchCardDate, signinTime, signoutTime, amType and
 * pmType), stored and returned unchanged. Being Serializable, it can be put into an Intent extra
 * or a Bundle, and all of its fields are Strings that serialize directly.
 */
package com.bramebex.gridsplus.bean;

import java.io.Serializable;

public class CheckStatistics implements Serializable {

    private String punchCardDate;
    private String signinTime;
    private String signoutTime;
    /**
     * amType and pmType are free strings here; this class neither checks nor interprets their
     * values.
     */
    private String amType;
    private String pmType;

    public String getSignoutTime() {
        return signoutTime;
    }

    public void setSignoutTime(String signoutTime) {
        this.signoutTime = signoutTime;
    }

    public String getAmType() {
        return amType;
    }

    public void setAmType(String amType) {
        this.amType = amType;
    }

    public String getPmType() {
        return pmType;
    }

    public void setPmType(String pmType) {
        this.pmType = pmType;
    }

    public String getPunchCardDate() {
        return punchCardDate;
    }

    public void setPunchCardDate(String punchCardDate) {
        this.punchCardDate = punchCardDate;
    }

    public String getSigninTime() {
        return signinTime;
    }

    public void setSigninTime(String signinTime) {
        this.signinTime = signinTime;
    }
}
