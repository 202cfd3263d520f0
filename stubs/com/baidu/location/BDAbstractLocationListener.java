/*
 * Stand-in for Baidu's location SDK (not served by the registries here): the listener that
 * LocationClient hands each location to.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
