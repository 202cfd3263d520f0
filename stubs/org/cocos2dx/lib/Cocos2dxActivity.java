/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity (the engine's Java side is not rebuilt here):
 * only the members that this project's helpers call. No GL view, no native library.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebSettings;

public class Cocos2dxActivity extends Activity {
    private static Context sContext = null;

    public static Context getContext() {
        return sContext;
    }

    // The default user agent of the WebView on this device.
    public static String getUserAgent() {
        return WebSettings.getDefaultUserAgent(sContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        Cocos2dxHelper.init(this);
    }
}
