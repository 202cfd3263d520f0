/*
 * Tests LocalPermissionUtil's location permission flow through its dialogs and AppActivity's
 * permission callback, with the Game shadow recording each OnEventLocationResult. Granted paths
 * must report one success with the seeded GPS fix. On denial, the flow fails at once when a
 * rationale would show. Otherwise it leads through an app settings screen until the user cancels,
 * then reports failure with zero coordinates.
 */
package org.cocos2dx.ext;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.lib.BaiduHelper;

import java.util.ArrayList;
import java.util.List;

import org.briterel.gameplaza.GameHarness;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

@Config(shadows = LocalPermissionUtilTest.Game.class)
public class LocalPermissionUtilTest extends GameHarness {
    /**
     * Order matters: the request must list coarse location, then fine.
     */
    private static final String[] BOTH = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION};

    /** The game's side of BaiduHelper's native callback. */
    @Implements(BaiduHelper.class)
    public static class Game {
        static final List<String> locations = new ArrayList<>();

        @Implementation
        public static void OnEventLocationResult(boolean bSuccess, double dLatitude, double dLongitude) {
            locations.add(bSuccess + " " + dLatitude + " " + dLongitude);
        }
    }

    @Before
    public void placeTheDevice() {
        Game.locations.clear();
        // Seeds the GPS provider's last known fix; these are the coordinates the granted tests
        // expect in the report.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.25);
        location.setLongitude(121.5);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Presses a button on the latest dialog, which must be showing. It then runs posted
     * main-thread work so the click's effects are visible.
     */
    private void click(int button) {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks that the pending request asked for both permissions with code 10004, then answers
     * through AppActivity. As in PackageManager, 0 means granted and -1 means denied.
     */
    private void answerRequest(int result) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10004, request.requestCode);
        assertArrayEquals(BOTH, request.requestedPermissions);
        activity.onRequestPermissionsResult(10004, BOTH, new int[] {result, result});
    }

    @Test
    public void grantedGivesTheLocation() {
        // Already granted: no dialog appears, only one success report.
        shadowOf(activity.getApplication()).grantPermissions(BOTH);
        assertTrue(LocalPermissionUtil.isHaveLocationPermission());
        LocalPermissionUtil.requestLocationPermission();
        assertEquals(List.of("true 31.25 121.5"), Game.locations);
    }

    @Test
    public void askedThenGranted() {
        assertFalse(LocalPermissionUtil.isHaveLocationPermission());
        LocalPermissionUtil.requestLocationPermission();
        // The explanation dialog's positive button sends the system request. Permissions are
        // granted before the request is answered, so later checks agree with the answer.
        click(DialogInterface.BUTTON_POSITIVE);
        shadowOf(activity.getApplication()).grantPermissions(BOTH);
        answerRequest(0);
        assertEquals(List.of("true 31.25 121.5"), Game.locations);
    }

    @Test
    public void deniedGoesToSettingsUntilCanceled() {
        LocalPermissionUtil.requestLocationPermission();
        click(DialogInterface.BUTTON_POSITIVE);
        answerRequest(-1);
        android.app.AlertDialog settingsDialog = ShadowAlertDialog.getLatestAlertDialog();
        // Denial without a rationale shows a settings dialog. Its positive button opens this app's
        // details settings for a result.
        click(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:org.briterel.gameplaza", settings.getDataString());
        // Returning canceled from settings shows a new dialog and reports nothing; only that
        // dialog's negative button reports failure.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != settingsDialog);
        assertTrue(Game.locations.isEmpty());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("false 0.0 0.0"), Game.locations);
    }

    @Test
    public void deniedWithRationaleFails() {
        // With a rationale, a denial reports failure at once.
        packages().setShouldShowRequestPermissionRationale(ACCESS_COARSE_LOCATION, true);
        LocalPermissionUtil.requestLocationPermission();
        click(DialogInterface.BUTTON_POSITIVE);
        answerRequest(-1);
        assertEquals(List.of("false 0.0 0.0"), Game.locations);
    }
}
