/*
 * Stand-in for Baidu's location SDK (not served by the registries here). start() answers from the
 * device: the last known location of Android's LocationManager (GPS, else network), or
 * TypeCriteriaException where there is none or no location permission.
 */
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

public class LocationClient {
    private final Context mContext;
    private BDAbstractLocationListener mListener;

    public LocationClient(Context context) {
        mContext = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        mListener = listener;
    }

    public void start() {
        BDLocation result = new BDLocation(BDLocation.TypeCriteriaException, 0, 0);
        if (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location network = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (gps != null) {
                result = new BDLocation(BDLocation.TypeGpsLocation, gps.getLatitude(), gps.getLongitude());
            } else if (network != null) {
                result = new BDLocation(BDLocation.TypeNetWorkLocation, network.getLatitude(), network.getLongitude());
            }
        }
        if (mListener != null) {
            mListener.onReceiveLocation(result);
        }
    }

    // start() hands over its one location at once, so nothing is left running to stop.
    public void stop() {
    }
}
