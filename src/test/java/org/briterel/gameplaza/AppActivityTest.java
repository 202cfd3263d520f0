/*
 * Checks that the launch intent resolves to AppActivity and that starting it makes it the context
 * the Cocos2d-x helpers hand out. It also checks that ApkUtil reads the app name, version and
 * meta-data from the app's manifest.
 */
package org.briterel.gameplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.cocos2dx.ext.ApkUtil;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;

public class AppActivityTest extends GameHarness {
    @Test
    public void launcherActivityStartsAsTheHelpersContext() {
        assertEquals(AppActivity.class.getName(), activity.getPackageManager()
                .getLaunchIntentForPackage("org.briterel.gameplaza").getComponent().getClassName());
        assertSame(activity, Cocos2dxActivity.getContext());
        assertSame(activity, Cocos2dxHelper.getActivity());
    }

    @Test
    public void appInfoComesFromTheManifest() {
        assertEquals("org.briterel.gameplaza", ApkUtil.getPackageName());
        assertEquals("GamePlaza", ApkUtil.getAppName());
        assertEquals("1.0", ApkUtil.getVersionName());
        assertEquals(1, ApkUtil.getVersionCode());
    }

    @Test
    public void metaDataComesFromTheManifest() {
        assertEquals("google", ApkUtil.getChannelCode());
        assertEquals("0", ApkUtil.getDebugVersion());
        // A key absent from the meta-data yields an empty string rather than null.
        assertEquals("", ApkUtil.getMetaData("missing"));
    }
}
