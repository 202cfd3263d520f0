/*
 * Drives the runtime request for coarse and fine location on API 23 and above, and every outcome
 * ends in OnPermissionResult, which calls BaiduHelper.StartLocation. requestLocationPermission
 * first shows a dialog explaining the request. If the user refuses and the system will no longer
 * show its own prompt, a second dialog sends them to the app settings screen. The flow continues
 * only when the activity's permission-result and activity-result callbacks call
 * onRequestPermissionsResult and onActivityResult. The static dialog field holds the settings
 * dialog so it can be dismissed once both permissions are granted.
 */
package org.cocos2dx.ext;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.baidu.lib.BaiduHelper;

import org.cocos2dx.lib.Cocos2dxHelper;

public class LocalPermissionUtil
{
	private static AlertDialog dialog;
	/**
	 * Every loop below checks these in this order, and any one missing counts as not granted.
	 */
	private static String[] permissions = { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };
	/**
	 * Below API 23 permissions are granted at install, so this reports true. Both coarse and fine
	 * must be granted.
	 */
	public static boolean isHaveLocationPermission()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			for (int i = 0; i < permissions.length; i++)
			{
				int state = ContextCompat.checkSelfPermission(Cocos2dxHelper.getActivity(), permissions[i]);
				if (state != PackageManager.PERMISSION_GRANTED)
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * If both are already granted, or the device is below API 23, the result is reported at once
	 * without any dialog.
	 */
	public static void requestLocationPermission()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			for (int i = 0; i < permissions.length; i++)
			{
				int state = ContextCompat.checkSelfPermission(Cocos2dxHelper.getActivity(), permissions[i]);
				if (state != PackageManager.PERMISSION_GRANTED)
				{
					showDialogTipUserRequestPermission();
					return;
				}
			}
		}
		OnPermissionResult(true);
	}

	/**
	 * Non-cancelable, so the back key cannot close it; the user must press one of the two buttons,
	 * and each one continues the flow.
	 */
	private static void showDialogTipUserRequestPermission()
	{
		new AlertDialog.Builder(Cocos2dxHelper.getActivity()).setTitle("定位权限不可用").setMessage("由于APP需要获取定位权限，提供位置信息").setPositiveButton("立即开启", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				ActivityCompat.requestPermissions(Cocos2dxHelper.getActivity(), permissions, Constant.PERMISSION_LOCATION_REQUEST_CODE);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				LocalPermissionUtil.OnPermissionResult(false);
			}
		}).setCancelable(false).show();
	}

	/**
	 * Only the first result is inspected, and permissions here is the parameter, not the static
	 * field. A false rationale after a denial means the system prompt will not appear again, so
	 * only the settings screen can grant the permission.
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (Constant.PERMISSION_LOCATION_REQUEST_CODE == requestCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// An interrupted request gives empty arrays and counts as a refusal.
			if (grantResults.length == 0)
			{
				OnPermissionResult(false);
			}
			else if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
			{
				if (!Cocos2dxHelper.getActivity().shouldShowRequestPermissionRationale(permissions[0]))
				{
					showDialogTipUserGoToAppSettting();
				}
				else
				{
					OnPermissionResult(false);
				}
			}
			else
			{
				OnPermissionResult(true);
			}
		}
	}

	private static void showDialogTipUserGoToAppSettting()
	{
		dialog = new AlertDialog.Builder(Cocos2dxHelper.getActivity()).setTitle("定位权限不可用").setMessage("请在-应用设置-权限-中，允许APP使用定位权限").setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				LocalPermissionUtil.goToAppSetting();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				LocalPermissionUtil.OnPermissionResult(false);
			}
		}).setCancelable(false).show();
	}

	private static void goToAppSetting()
	{
		Intent intent = new Intent();
		intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		Uri uri = Uri.fromParts("package", Cocos2dxHelper.getActivity().getPackageName(), null);
		intent.setData(uri);
		Cocos2dxHelper.getActivity().startActivityForResult(intent, Constant.PERMISSION_LOCATION_SETTING_CODE);
	}

	/**
	 * On return from settings both permissions are checked again, and the settings dialog reopens
	 * until they are granted or the user cancels.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (Constant.PERMISSION_LOCATION_SETTING_CODE == requestCode)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				for (int i = 0; i < permissions.length; i++)
				{
					int state = ContextCompat.checkSelfPermission(Cocos2dxHelper.getActivity(), permissions[i]);

					if (state != PackageManager.PERMISSION_GRANTED)
					{
						showDialogTipUserGoToAppSettting();
						return;
					}
				}
				if (dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
				}
				OnPermissionResult(true);
			}
			else
			{
				OnPermissionResult(true);
			}
		}
	}

	private static void OnPermissionResult(boolean bSuccess)
	{
		BaiduHelper.StartLocation();
	}
}
