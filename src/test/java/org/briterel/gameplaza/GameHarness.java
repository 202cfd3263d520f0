/*
 * Base for the Robolectric tests. Before each test it builds AppActivity through its full startup
 * lifecycle. It also provides helpers that add packages and activities through the shadow package
 * manager and pop the activities the app started.
 */
package org.briterel.gameplaza;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/** Starts the app as Android does; each test then plays the game's part. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {
    protected AppActivity activity;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    protected ShadowPackageManager packages() {
        return shadowOf(activity.getPackageManager());
    }

    protected void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // A fixed version name, which ApkUtilTest expects back as 3.1 for installed packages.
        info.versionName = "3.1";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        packages().installPackage(info);
    }

    /** Installs pkg with one activity, pkg/.Main, that answers the action, and the scheme if given. */
    protected void installActivity(String pkg, String action, String scheme) throws Exception {
        install(pkg);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(action);
        // Plain app entries (scheme null) get the launcher category. View intents get the default
        // category, which implicit activity resolution requires.
        filter.addCategory(scheme == null ? Intent.CATEGORY_LAUNCHER : Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        packages().addActivityIfNotPresent(main);
        packages().addIntentFilterForActivity(main, filter);
    }

    /**
     * Pops the next started activity, or returns null when none is queued, so each call consumes
     * one.
     */
    protected Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }
}
