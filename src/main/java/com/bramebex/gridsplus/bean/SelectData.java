/*
 * Carries the id and title of one picked item between components. The constructor sets both, and
 * the Parcelable methods write and read them as two strings. Neither field has a setter, so an
 * instance cannot change once built.
 */
package com.bramebex.gridsplus.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A task, project or approval picked in SelectDataActivity/SelectApprovalActivity.
 */
public class SelectData implements Parcelable {

    private String id;
    private String title;

    public SelectData(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id goes first and title second, and the Parcel constructor reads them back in that
        // order.
        dest.writeString(this.id);
        dest.writeString(this.title);
    }

    protected SelectData(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
    }

    public static final Creator<SelectData> CREATOR = new Creator<SelectData>() {
        @Override
        public SelectData createFromParcel(Parcel source) {
            return new SelectData(source);
        }

        @Override
        public SelectData[] newArray(int size) {
            return new SelectData[size];
        }
    };
}
