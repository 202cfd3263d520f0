/*
 * Static helpers that report device and system facts and drive a few system features, reaching
 * Android through the context or activity exposed by Cocos2dxActivity and Cocos2dxHelper. On
 * failure most methods return 0, false or "" instead of throwing, and GetInstallID returns null.
 * Two pieces of static state are shared. sID caches the install ID read from a file in the app's
 * files directory, and m_bInitMainLooper records that the clipboard methods have prepared a
 * Looper. ApkUtil calls hasRootPerssion before its silent install and uninstall.
 */
package org.cocos2dx.ext;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class DeviceUtil {
    /**
     * Cached install ID. It stays null until GetInstallID reads the INSTALLATION file
     * successfully.
     */
    private static String sID = null;
    /**
     * Type codes accepted by openApp and isAppInstall; any other value makes them do nothing or
     * return false.
     */
    private static final int APP_WEIXIN = 1;
    private static final int APP_QQ = 2;
    private static final int APP_SINAWEIBO = 3;
    
    public static int getSdkApiLevel() {
    	return Build.VERSION.SDK_INT;
    }
    
    public static String getSdkVersion() {
		return Build.VERSION.RELEASE;
    }
    
    //设别型号
    public static String getPhoneName() {
    	String strModel = Build.MODEL;
    	String strBrand = Build.BRAND;
    	// Prefixes the brand only when the model doesn't already contain it, and the check is
    	// case-sensitive. Brand "abc" with model "Z1" gives "abc Z1", while model "abc Z1" stays
    	// as is.
    	if (!strModel.contains(strBrand))
    		strModel = strBrand + " " + strModel;
		return strModel;
    }
    
    public static boolean hasRootPerssion() {  
    	Process process = null;  
    	  
           try {  
               // Starting su and closing its input at once makes it exit right away, and exit code
               // 0 means root was granted. A missing su binary makes exec throw, which gives
               // false.
               process = Runtime.getRuntime().exec("su");  
               PrintWriter writer = new PrintWriter(process.getOutputStream());  
               writer.flush();  
               writer.close();
               int value = process.waitFor();
               return value == 0;  
           } catch (Exception e) {
        	    e.printStackTrace();
               return false;  
           } finally {  
                if (process != null) {  
                    process.destroy();  
                 }  
           }  
    } 

    public static String GetUUID() {
    	return UUID.randomUUID().toString();
    }
    
    public static String GetCountryCode()
    {
    	return Locale.getDefault().getCountry();
    }

    //================   获取app guid
    public static String GetInstallID()
    {
        // The first call creates the file with a fresh random UUID if it is absent, then reads it
        // back, so the ID stays the same across launches until the app's data is cleared. An I/O
        // failure leaves sID null and returns null, and the next call tries again.
        if (sID == null) 
        {  
            File installation = new File(Cocos2dxHelper.getActivity().getFilesDir(), "INSTALLATION");  
            try 
            {  
                if (!installation.exists())  
                    writeInstallationFile(installation);  
                sID = readInstallationFile(installation);  
            } 
            catch (Exception e) 
            {  
            }  
        }  
        return sID;  
    }
    
	private static String readInstallationFile(File installation) throws IOException 
	{							
    	RandomAccessFile f = new RandomAccessFile(installation, "r");  
    	// Reads the whole file into a byte array and decodes it with the platform default charset.
    	byte[] bytes = new byte[(int) f.length()];  
    	f.readFully(bytes);  
    	f.close();  
    	return new String(bytes);
	}
    
	private static void writeInstallationFile(File installation) throws IOException 
	{ 
    	// Writes the 36-character UUID string with no trailing newline, so readInstallationFile
    	// returns exactly that text.
    	FileOutputStream out = new FileOutputStream(installation); String id = UUID.randomUUID().toString(); 
    	out.write(id.getBytes()); 
    	out.close(); 
	}
    //============  end
    
    //================ Orientation
    public static void changedOrientation(boolean bLandScape)
    {
    	// Requests fixed landscape or fixed portrait on the current activity, not a sensor-driven
    	// orientation.
    	if (bLandScape)
    		Cocos2dxHelper.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
    	else
    		Cocos2dxHelper.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
    }
    //================ end
    
    public static void startStore()
    {
    	Context ctx = Cocos2dxActivity.getContext();
        String strPackageName = ctx.getPackageName();
        try {
              Uri uri = Uri.parse("market://details?id=" + strPackageName);
              Intent intent = new Intent(Intent.ACTION_VIEW, uri);
              ctx.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
            }
    }
    
    /**
     * nType takes APP_WEIXIN, APP_QQ or APP_SINAWEIBO; other values, and an app that isn't
     * installed, do nothing.
     */
    public static void openApp(int nType, String strParam)
    {
		Intent intent;
		switch (nType) {
		case APP_WEIXIN:
			intent = Cocos2dxActivity.getContext().getPackageManager().getLaunchIntentForPackage("com.tencent.mm"); 
			if (intent != null)
				Cocos2dxHelper.getActivity().startActivity(intent);
			break;
			
		case APP_QQ:
			// For APP_QQ, a non-empty strParam is put into the uin field of a chat URL, which is
			// opened with ACTION_VIEW. An empty strParam just launches the app.
			if (strParam.length() > 0) {
				String url="mqqwpa://im/chat?chat_type=wpa&uin=";
				url += strParam;
				url += "&version=1&src_type=web&web_src=oicqzone.com";
				try {
					Cocos2dxHelper.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException anfe) {
				}
			} else {
				intent = Cocos2dxActivity.getContext().getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq"); 
				if (intent != null)
					Cocos2dxHelper.getActivity().startActivity(intent);
			}
			break;
			
		case APP_SINAWEIBO:
			intent = Cocos2dxActivity.getContext().getPackageManager().getLaunchIntentForPackage("com.sina.weibo"); 
			if (intent != null)
				Cocos2dxHelper.getActivity().startActivity(intent);
			break;
			
		default:
			break;
		}
    }
    
    public static boolean isAppInstall(int nType)
    {
    	// Maps the same type codes to package names and checks them through
    	// ApkUtil.isApkInstalled; other values return false.
    	boolean bInstall = false;
		switch (nType) {
		case APP_WEIXIN:
			bInstall = ApkUtil.isApkInstalled("com.tencent.mm"); 
			break;
			
		case APP_QQ:
			bInstall = ApkUtil.isApkInstalled("com.tencent.mobileqq"); 
			break;
			
		case APP_SINAWEIBO:
			bInstall = ApkUtil.isApkInstalled("com.sina.weibo"); 
			break;
			
		default:
			break;
		}		
    	
		return bInstall;
    }
    
    //=================================================================
    //pasteboard
    //=================================================================
	private static boolean m_bInitMainLooper = false;
	/**
	 * Calls Looper.prepare only on the first thread that calls it, once per process. The flag is
	 * shared, so later calls from other threads skip preparation. Looper.prepare throws if that
	 * thread already has a looper.
	 */
	protected static void initMainLooper()
	{
		if (!m_bInitMainLooper)
		{
			Looper.prepare();
			m_bInitMainLooper = true;
		}
	}
	
	public static void setClipboardString(String str) {
		initMainLooper();
		
	    // Above HONEYCOMB (API 11) the content ClipboardManager with ClipData is used; older
	    // releases use the text ClipboardManager.
	    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
	    	ClipboardManager clipboard = (ClipboardManager)Cocos2dxActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
	    	ClipData textCd = ClipData.newPlainText("text", str);
	    	clipboard.setPrimaryClip(textCd);
	    } else {
	    	android.text.ClipboardManager clipboard = (android.text.ClipboardManager)Cocos2dxActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
	    	clipboard.setText(str);
	    }
	}
	
	public static String getClipboardString() {
		initMainLooper();
		
        String strRet = "";
	    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
	    	ClipboardManager clipboard = (ClipboardManager)Cocos2dxActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
	        
			if (!clipboard.hasPrimaryClip()) { 
			    return "";
			} else { 
			    ClipData clipData = clipboard.getPrimaryClip();
			    int count = clipData.getItemCount();
			    strRet = "";
			    // Joins the text of every clip item with no separator: items "ab" and "cd" give
			    // "abcd". coerceToText also turns URI or intent items into text.
			    for (int i = 0; i < count; i++) {
			        ClipData.Item item = clipData.getItemAt(i);
			        CharSequence str = item.coerceToText(Cocos2dxActivity.getContext());   
                    strRet = strRet + str;
			    }
			    
			    return strRet;
			}   		            
	    } else {
	    	android.text.ClipboardManager clipboard = (android.text.ClipboardManager)Cocos2dxActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
	        
			if (!clipboard.hasText()) {
			    return "";
			} else {
			    strRet = (String) clipboard.getText();		    
			}
			
			return strRet;
	    }
	}
	
	public static String getIMEI() {
		String imei = "";
		try {
			TelephonyManager mTelephonyMgr = (TelephonyManager)Cocos2dxActivity.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			if (mTelephonyMgr != null) {
				// getDeviceId may return null, and it throws SecurityException when the
				// phone-state permission is missing; both cases give "".
				imei = mTelephonyMgr.getDeviceId();
				if (imei == null)
					imei = "";
			}

		} catch(Exception e) {
			imei = "";
		}

		return imei;
	}
	
	/**
	 * 检测用户设备上的谷歌服务是否可用
	 * @return	true：可用 false：不可用
	 */
	public static boolean isGooglePlayServiceAvailable(){
		boolean googleserviceFlag = false;
		try{
			//检测谷歌服务是否可用
			GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
			int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(Cocos2dxActivity.getContext());
			// Only ConnectionResult.SUCCESS counts. Any other status, such as a missing, outdated
			// or disabled service, gives false, and so does an exception.
			if(resultCode == ConnectionResult.SUCCESS){
				googleserviceFlag = true;
			}else {
				googleserviceFlag = false;
			}
		}catch (Exception e) {
		}
		return googleserviceFlag;
	}
	
	/**
	 * 获取电池剩余电量
	 * @return 电池剩余电量 
	 */
	public static int getBattery()
	{
		int battery = 0;
		try 
		{
			BatteryManager batteryManager = (BatteryManager) Cocos2dxActivity.getContext().getSystemService(Context.BATTERY_SERVICE);
			// BATTERY_PROPERTY_CAPACITY is the remaining charge as a whole percentage from 0 to
			// 100; failure leaves 0.
			battery = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
		}
		catch (Exception e) 
		{
		}
		return battery;
	}
	
	/**
	 * 获取分辨率宽度
	 * @return 分辨率宽度 
	 */
	public static int getWidthPixels() 
	{
		int screenWidth = 0;
		try
		{
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) Cocos2dxActivity.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			// getRealMetrics reports the full display including system bars, in the current
			// rotation, so width and height swap when the screen turns. Returns 0 on failure.
			wm.getDefaultDisplay().getRealMetrics(dm);
			screenWidth = dm.widthPixels;
		}
		catch (Exception e) 
		{
		}
		return screenWidth;
	}
	
	/**
	 * 获取分辨率高度 
	 * @return 分辨率高度 
	 */
	public static int getHeightPixels() 
	{
		int screenHeight = 0;
		try
		{
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) Cocos2dxActivity.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getRealMetrics(dm);
			screenHeight = dm.heightPixels;
		}
		catch (Exception e) 
		{
		}
		return screenHeight;
	}
	
	/**
	 * 获取像素比例
	 * @return 像素比例
	 */
	public static double getDensity()
	{
		double density = 0;
		try
		{
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) Cocos2dxActivity.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getRealMetrics(dm);
			// density is dpi divided by 160, so a 320 dpi screen gives 2.0. Returns 0 on failure.
			density = dm.density;
		}
		catch (Exception e) 
		{
		}
		return density;
	}
	
	/**
	 * 获取UserAgent
	 * @return UserAgent
	 */
	public static String getUserAgent()
	{
		// Delegates to Cocos2dxActivity with no caching or error handling of its own.
		return Cocos2dxActivity.getUserAgent();
	}
}
