/*
 * The game's Cocos2d-x activity. It passes each activity result to GooglePlayUtil and
 * LocalPermissionUtil, and each permission answer to LocalPermissionUtil, after the base class has
 * handled it.
 */
package org.briterel.gameplaza;

import android.content.Intent;

import com.google.lib.GooglePlayUtil;

import org.cocos2dx.ext.LocalPermissionUtil;
import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both helpers receive every result, whatever its request code.
        GooglePlayUtil.OnEventActivityResult(requestCode, resultCode, data);
        LocalPermissionUtil.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LocalPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
