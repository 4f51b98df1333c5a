/*
 * Carries one employee record between database rows, server JSON and Android components. Getters
 * and setters expose every field, and the long constructor fills them all at once. The Parcelable
 * methods let an Employee travel in an Intent or Bundle. equals and hashCode both use accountId
 * only, so they stay consistent for hash-based collections. writeToParcel and the Parcel
 * constructor must list fields in the same sequence: a new field goes at the same position in
 * both, and in the long constructor too.
 */
package com.bramebex.gridsplus.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 员工: a row of the EMPLOYEE table and an item of the server's employee lists (field names are the
 * JSON keys). Two employees are the same person when their accountId is equal.
 */
public class Employee implements Parcelable {

    /**
     * Most fields are strings even where they hold ids, dates or labels; only the two timestamps
     * are numeric.
     */
    private String id;
    private String tenantId;
    private String type;
    private String status;
    private String statusLabel;
    private String flag;
    /**
     * create_time and update_time are boxed Longs so a missing value can stay null. The *_str
     * fields hold separate text forms and are never derived from these in this class.
     */
    private Long create_time;
    private Long update_time;
    private String create_time_str;
    private String update_time_str;
    private String creater_id;
    private String updater_id;
    private String vtorKey;
    /**
     * accountId is the identity key for equals and hashCode. Changing it on an object already held
     * in a HashSet or used as a HashMap key leaves that object in the wrong bucket.
     */
    private String accountId;
    private String staffId;
    private String activeDate;
    private String gender;
    private String avatar_mediaId;
    private String mobile;
    private String email;
    private String birthday;
    private String userNamePy;
    private String userName;
    private String searchText;
    private String organName;
    private String position;
    private String headImgUrl;

    /**
     * The no-argument constructor leaves every field null, the starting state a reflective filler
     * needs.
     */
    public Employee() {
    }

    /**
     * Arguments follow field order. Swapping two adjacent String parameters still compiles but
     * puts values in the wrong fields, so callers must keep this exact sequence.
     */
    public Employee(String id, String tenantId, String type, String status,
            String statusLabel, String flag, Long create_time, Long update_time,
            String create_time_str, String update_time_str, String creater_id, String updater_id,
            String vtorKey, String accountId, String staffId, String activeDate,
            String gender, String avatar_mediaId, String mobile, String email,
            String birthday, String userNamePy, String userName, String searchText,
            String organName, String position, String headImgUrl) {
        this.id = id;
        this.tenantId = tenantId;
        this.type = type;
        this.status = status;
        this.statusLabel = statusLabel;
        this.flag = flag;
        this.create_time = create_time;
        this.update_time = update_time;
        this.create_time_str = create_time_str;
        this.update_time_str = update_time_str;
        this.creater_id = creater_id;
        this.updater_id = updater_id;
        this.vtorKey = vtorKey;
        this.accountId = accountId;
        this.staffId = staffId;
        this.activeDate = activeDate;
        this.gender = gender;
        this.avatar_mediaId = avatar_mediaId;
        this.mobile = mobile;
        this.email = email;
        this.birthday = birthday;
        this.userNamePy = userNamePy;
        this.userName = userName;
        this.searchText = searchText;
        this.organName = organName;
        this.position = position;
        this.headImgUrl = headImgUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusLabel() {
        return statusLabel;
    }

    public void setStatusLabel(String statusLabel) {
        this.statusLabel = statusLabel;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public Long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Long create_time) {
        this.create_time = create_time;
    }

    public Long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(Long update_time) {
        this.update_time = update_time;
    }

    public String getCreate_time_str() {
        return create_time_str;
    }

    public void setCreate_time_str(String create_time_str) {
        this.create_time_str = create_time_str;
    }

    public String getUpdate_time_str() {
        return update_time_str;
    }

    public void setUpdate_time_str(String update_time_str) {
        this.update_time_str = update_time_str;
    }

    public String getCreater_id() {
        return creater_id;
    }

    public void setCreater_id(String creater_id) {
        this.creater_id = creater_id;
    }

    public String getUpdater_id() {
        return updater_id;
    }

    public void setUpdater_id(String updater_id) {
        this.updater_id = updater_id;
    }

    public String getVtorKey() {
        return vtorKey;
    }

    public void setVtorKey(String vtorKey) {
        this.vtorKey = vtorKey;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getActiveDate() {
        return activeDate;
    }

    public void setActiveDate(String activeDate) {
        this.activeDate = activeDate;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAvatar_mediaId() {
        return avatar_mediaId;
    }

    public void setAvatar_mediaId(String avatar_mediaId) {
        this.avatar_mediaId = avatar_mediaId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getUserNamePy() {
        return userNamePy;
    }

    public void setUserNamePy(String userNamePy) {
        this.userNamePy = userNamePy;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public String getOrganName() {
        return organName;
    }

    public void setOrganName(String organName) {
        this.organName = organName;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    @Override
    public boolean equals(Object obj) {
        // Anything that is not an Employee, including null, is unequal, because instanceof is
        // false for null.
        if (!(obj instanceof Employee)) {
            return false;
        }
        String other = ((Employee) obj).accountId;
        // Two employees that both lack an accountId compare equal, so several such records
        // collapse into one inside a set.
        return accountId == null ? other == null : accountId.equals(other);
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null accountId, matching equals, which treats two nulls as equal.
        return accountId == null ? 0 : accountId.hashCode();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back in the same order by the Parcel constructor.
        dest.writeString(this.id);
        dest.writeString(this.tenantId);
        dest.writeString(this.type);
        dest.writeString(this.status);
        dest.writeString(this.statusLabel);
        dest.writeString(this.flag);
        // writeValue, unlike writeLong, can carry null, so a missing timestamp stays null after
        // the round trip.
        dest.writeValue(this.create_time);
        dest.writeValue(this.update_time);
        dest.writeString(this.create_time_str);
        dest.writeString(this.update_time_str);
        dest.writeString(this.creater_id);
        dest.writeString(this.updater_id);
        dest.writeString(this.vtorKey);
        dest.writeString(this.accountId);
        dest.writeString(this.staffId);
        dest.writeString(this.activeDate);
        dest.writeString(this.gender);
        dest.writeString(this.avatar_mediaId);
        dest.writeString(this.mobile);
        dest.writeString(this.email);
        dest.writeString(this.birthday);
        dest.writeString(this.userNamePy);
        dest.writeString(this.userName);
        dest.writeString(this.searchText);
        dest.writeString(this.organName);
        dest.writeString(this.position);
        dest.writeString(this.headImgUrl);
    }

    /**
     * Each read takes the next value in the parcel, so reading out of order shifts every later
     * field into the wrong slot.
     */
    protected Employee(Parcel in) {
        this.id = in.readString();
        this.tenantId = in.readString();
        this.type = in.readString();
        this.status = in.readString();
        this.statusLabel = in.readString();
        this.flag = in.readString();
        // readValue returns Object, so the cast restores the Long; a null written by writeValue
        // comes back as null.
        this.create_time = (Long) in.readValue(Long.class.getClassLoader());
        this.update_time = (Long) in.readValue(Long.class.getClassLoader());
        this.create_time_str = in.readString();
        this.update_time_str = in.readString();
        this.creater_id = in.readString();
        this.updater_id = in.readString();
        this.vtorKey = in.readString();
        this.accountId = in.readString();
        this.staffId = in.readString();
        this.activeDate = in.readString();
        this.gender = in.readString();
        this.avatar_mediaId = in.readString();
        this.mobile = in.readString();
        this.email = in.readString();
        this.birthday = in.readString();
        this.userNamePy = in.readString();
        this.userName = in.readString();
        this.searchText = in.readString();
        this.organName = in.readString();
        this.position = in.readString();
        this.headImgUrl = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild Employee objects from a Parcel,
     * including typed arrays through newArray.
     */
    public static final Creator<Employee> CREATOR = new Creator<Employee>() {
        @Override
        public Employee createFromParcel(Parcel source) {
            return new Employee(source);
        }

        @Override
        public Employee[] newArray(int size) {
            // newArray only allocates; every slot stays null until filled by the unparceling code.
            return new Employee[size];
        }
    };
}
