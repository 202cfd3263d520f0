/*
 * Starts a Baidu location request and passes the result to native game code through
 * OnEventLocationResult. The listener stops the client on its first callback before it reports.
 */
package com.baidu.lib;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import org.cocos2dx.lib.Cocos2dxActivity;

public class BaiduHelper {
	private static LocationClient m_LocationClient = null;

	public static void StartLocation()
	{
		m_LocationClient = new LocationClient(Cocos2dxActivity.getContext());
		m_LocationClient.registerLocationListener(new BDAbstractLocationListener() {
			public void onReceiveLocation(BDLocation location) {
				m_LocationClient.stop();
				int nType = location.getLocType();
				// Only GPS and network fixes count as success. Any other location type is still
				// reported, as a failure, with whatever coordinates the fix carries.
				boolean bSuccess = (nType == BDLocation.TypeGpsLocation || nType == BDLocation.TypeNetWorkLocation);
				OnEventLocationResult(bSuccess, location.getLatitude(), location.getLongitude());
			}
		});
		m_LocationClient.start();
	}

	public static native void OnEventLocationResult(boolean bSuccess, double dLatitude, double dLongitude);
}
