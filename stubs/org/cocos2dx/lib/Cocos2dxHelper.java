/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxHelper (the engine's Java side is not rebuilt here):
 * it only keeps the activity that Cocos2dxActivity hands it.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    private static Activity sActivity = null;

    public static void init(final Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }
}
