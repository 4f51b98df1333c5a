// Stands for the Baidu location SDK's com.baidu.location.BDLocation: one fix with its type,
// coordinates, time ("yyyy-MM-dd HH:mm:ss") and, when asked for, the address.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    /**
     * These fields are package-private with no setters, so only LocationClient fills them; the
     * SDK's BDLocation has public setters.
     */
    int locType = TypeCriteriaException;
    double latitude = 4.9E-324;
    double longitude = 4.9E-324;
    String time;
    String addrStr;
    String city;
    String district;
    String street;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTime() {
        return time;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }
}
