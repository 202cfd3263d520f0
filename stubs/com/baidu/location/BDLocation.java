/*
 * Stand-in for Baidu's location SDK (not served by the registries here): a location and its type.
 */
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    private final int mLocType;
    private final double mLatitude;
    private final double mLongitude;

    BDLocation(int locType, double latitude, double longitude) {
        mLocType = locType;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public int getLocType() { return mLocType; }
    public double getLatitude() { return mLatitude; }
    public double getLongitude() { return mLongitude; }
}
