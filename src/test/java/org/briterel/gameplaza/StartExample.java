package org.briterel.gameplaza;

import org.cocos2dx.ext.ApkUtil;
import org.cocos2dx.ext.DeviceUtil;
import org.cocos2dx.ext.FileManager;
import org.junit.Test;

/**
 * The start: Android creates AppActivity, then the game's C++ calls a few entry points; this prints
 * what each returns. Left out of the plain test run: mvn -B -q test -Dtest=StartExample
 */
public class StartExample extends GameHarness {
    private static void print(String entryPoint, Object value) {
        System.out.printf("%-19s %s%n", entryPoint, value);
    }

    @Test
    public void start() {
        print("getAppName", ApkUtil.getAppName());
        print("getVersionName", ApkUtil.getVersionName());
        print("getVersionCode", ApkUtil.getVersionCode());
        print("getPackageName", ApkUtil.getPackageName());
        print("getChannelCode", ApkUtil.getChannelCode());
        print("GetSDCardDirectory", FileManager.GetSDCardDirectory());
        print("GetInstallID", DeviceUtil.GetInstallID());
        print("getPhoneName", DeviceUtil.getPhoneName());
    }
}
