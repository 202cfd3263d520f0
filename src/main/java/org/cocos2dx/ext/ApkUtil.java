/*
 * Static helpers that query and act on Android packages through the PackageManager of
 * Cocos2dxActivity.getContext(). They cover signature digests, the version and label of this app,
 * installing, uninstalling, launching and looking up other packages, and manifest meta-data. Most
 * query methods catch their exceptions and return "" or 0 instead. installApk either pipes pm
 * commands into a su shell, or stores the APK path in mInstallAppPath and then calls
 * requestInstall, which reads that field, so the path must be set before the install intent is
 * built. Methods taking strApk treat a string containing "/" as an archive path and anything else
 * as a package name.
 */
package org.cocos2dx.ext;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Base64;

import java.io.File;
import java.io.PrintWriter;
import java.security.MessageDigest;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ApkUtil {
    //签名的 SHA 哈希 (Base64), 即 FB 使用的 keyhash
    public static String getKeyHash() {
    	String strKeyHash = "";
    	try {
            PackageInfo info = Cocos2dxActivity.getContext().getPackageManager().getPackageInfo(
            		getPackageName(), 
                    PackageManager.GET_SIGNATURES);
            // Only the first signing certificate is hashed. A package with no signatures returns
            // "", and any exception leaves strKeyHash at "".
            if (info.signatures.length == 0)
            	return "";
            
            Signature signature = info.signatures[0];
            
	        MessageDigest md1 = MessageDigest.getInstance("SHA");
	        md1.update(signature.toByteArray());
	        // Base64.DEFAULT wraps lines and ends the text with a newline, so the returned hash
	        // ends with a line break.
	        strKeyHash = Base64.encodeToString(md1.digest(), Base64.DEFAULT);
        } catch (Exception e) {
        	e.printStackTrace();
        }  
		
		return strKeyHash;
    }
    
    public static String getMD5Signature() {
    	String md5 = "";
    	try {
            PackageInfo info = Cocos2dxActivity.getContext().getPackageManager().getPackageInfo(
            		getPackageName(), 
                    PackageManager.GET_SIGNATURES);
            if (info.signatures.length == 0)
            	return "";
            
            Signature signature = info.signatures[0];
            
	        MessageDigest md1 = MessageDigest.getInstance("MD5");
	        md1.update(signature.toByteArray());
	        // Same digest flow as getKeyHash but with MD5. The result is Base64 text, not hex, and
	        // it also ends in a newline.
	        md5 = Base64.encodeToString(md1.digest(), Base64.DEFAULT);
	        
            System.out.println("md5=" + md5);
        } catch (Exception e) {
        	e.printStackTrace();
        }  
		
		return md5;
    }
    
    public static String getSha256Signature() {
    	String strSHA256 = "";
        try {
            PackageInfo info = Cocos2dxActivity.getContext().getPackageManager().getPackageInfo(
            		getPackageName(), 
                    PackageManager.GET_SIGNATURES);
            if (info.signatures.length == 0)
            	return "";
            
            Signature signature = info.signatures[0];
            
	        // Digests the first certificate's bytes in one call, then formats them as
	        // colon-separated uppercase hex instead of Base64.
	        MessageDigest md = MessageDigest.getInstance("SHA256");
	        byte[] publicKey = md.digest(signature.toByteArray());
	        StringBuilder hexString = new StringBuilder();
	        // OR-ing 0x100 onto the unsigned byte forces a three-digit hex string, and
	        // substring(1, 3) keeps the last two digits, so leading zeros survive. For example,
	        // byte 0x0A gives 0x10A, then "10a", then "0a", then "0A".
	        for (byte aPublicKey : publicKey) {
	          // 每字节两位大写十六进制
	          String appendString = Integer.toHexString(0xFF & aPublicKey | 0x100).substring(1, 3)
	            .toUpperCase();
	          hexString.append(appendString).append(":");
	        }
	        // Drops the trailing colon. A 32-byte SHA-256 digest becomes 32 pairs joined by 31
	        // colons, 95 characters in the form "AB:CD:...".
	        strSHA256 = hexString.substring(0, hexString.length() - 1);
	        
	        System.out.println("sha256=" + strSHA256);
        } catch (Exception e) {
        	e.printStackTrace();
        	// Unlike the two Base64 variants, a failure here returns "" directly from the catch.
        	return "";
        }  
		
		return strSHA256;
    }

    //版本名称 version name
    public static String getVersionName() {
        String strVersion = "";
        try {
            PackageManager manager = Cocos2dxActivity.getContext().getPackageManager();
            // getPackageName() returns "" when it fails, which makes this lookup throw; the catch
            // then leaves the result at "".
            PackageInfo packinfo = manager.getPackageInfo(getPackageName(), 0);
            strVersion = packinfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }  
		
		return strVersion;
    }
    
    //版本代码 version code
    public static int getVersionCode() {
        int verCode = 0;
        try {
            PackageManager manager = Cocos2dxActivity.getContext().getPackageManager();
            PackageInfo packinfo = manager.getPackageInfo(getPackageName(), 0);
            // Reads the int versionCode field directly, whereas getVersionCode(String) switches to
            // getLongVersionCode on Android P and above. Returns 0 on failure.
            verCode = packinfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }  
		
		return verCode;
    }
    
    //应用名, 应用标签
    public static String getAppName() {
        String strName = "";
        try {
            PackageManager manager = Cocos2dxActivity.getContext().getPackageManager();
            PackageInfo packinfo = manager.getPackageInfo(getPackageName(), 0);
            ApplicationInfo aInfo = packinfo.applicationInfo;
        	// The label as the system shows it to users, loaded from the application's info.
        	// Returns "" on any failure.
        	strName = manager.getApplicationLabel(aInfo).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }  
		
		return strName;
    }
    
    //包名
    public static String getPackageName() {
        String str = "";
        try {
        	Context ctx = Cocos2dxActivity.getContext();
            PackageManager manager = ctx.getPackageManager();
            // Looks up the context's own package name again and returns packageName from the
            // result. Only NameNotFoundException is caught, so other exceptions reach the caller.
            PackageInfo packinfo = manager.getPackageInfo(
            		ctx.getPackageName(), 0);
            str = packinfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
		
		return str;
    }
    
    // 安装program
    public static boolean installApk(String strFile, boolean bSilent) {
        boolean bRet = false;
        // A null, empty or non-existent path returns false before any process or intent is
        // started.
        if (strFile == null || "".equals(strFile)) {
            return false;
        }
        
        File file = new File(strFile);
        if (!file.exists()) {
            return false;
        }
        
        // The silent path needs root, which hasRootPerssion checks by starting su once. The
        // commands below then run in a second su shell.
        if (bSilent && DeviceUtil.hasRootPerssion()) {
        	Process process = null;  
            PrintWriter os = null;
            try {
            	 process = Runtime.getRuntime().exec("su");  
                 os = new PrintWriter(process.getOutputStream());
                 
                // Each argument goes through shellQuote so that a path with spaces or quotes stays
                // one shell word. pm install -r reinstalls over an existing copy and keeps its
                // data.
                os.println("chmod 777 " + shellQuote(strFile));   
                os.println("export LD_LIBRARY_PATH=/vendor/lib:/system/lib");  
                os.println("pm install -r " + shellQuote(strFile));   
                os.flush(); 
                // Closing stdin ends the shell's input, so su exits after the commands and waitFor
                // can return. Exit code 0 is taken as success; an exception leaves bRet false.
                os.close();
                int value = process.waitFor();
                bRet = (value == 0);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                 if (process != null) {
                     process.destroy();   
                  }   
            }   
        } else {
        	String strSDCard = Cocos2dxActivity.getContext().getFilesDir().getPath();
        	// A file under the app's private files directory, and from Android 7 on any file, is
        	// copied to a fixed name there and later served through the FileProvider, as Android 7
        	// refuses a file URI. Before it, any other path is handed over as a file URI.
        	if (strFile.startsWith(strSDCard) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        		// The copy always goes to the same fixed name in the files directory. It is
        		// deleted first so that an earlier download is replaced, and if the copy does not
        		// appear, the method returns false.
        		File newfile = new File(Cocos2dxActivity.getContext().getFilesDir().getPath() + File.separator + "app_download_new.apk");
				newfile.delete();
				FileOperator.copyFile(file.getAbsolutePath(), newfile.getAbsolutePath());
        		file = newfile;
        	    if (!file.exists()) {
        	        return false;
        	    }
        		
                // Opens the copy's permissions to every user so that processes outside the app can
                // read it. A failure to run chmod aborts with false.
                String[] command = {"chmod", "777", file.getPath()};  
                ProcessBuilder builder = new ProcessBuilder(command);  
                try {  
                    Process chmod = builder.start();  
                    chmod.waitFor();
                    chmod.destroy();
                } catch (Exception e) {  
                    e.printStackTrace();  
                    return false;
                }
        	}
        	
        	// Stored for requestInstall, which takes no arguments and reads this field.
        	mInstallAppPath = file.getAbsolutePath();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //先判断手机是否有安装未知来源应用的权限
            	boolean installAllowed = Cocos2dxActivity.getContext().getPackageManager().canRequestPackageInstalls();
                if (installAllowed) {
                    //有权限，开始安装应用程序
                    requestInstall();
                } else {
                    //没有权限，同样直接请求安装
                	requestInstall();
                }
            } else {
                //8.0以下安装应用程序
                requestInstall();
            }
            // true here only means the installer screen was requested, not that the install
            // finished.
            bRet = true;
        }
 
        return bRet;
    }
    
    /**
     * Wraps arg in single quotes and turns each embedded ' into '\'' (close quote, escaped quote,
     * reopen), so the shell reads the whole value as one literal word. For example, a'b becomes
     * 'a'\''b'.
     */
    private static String shellQuote(String arg) {
        return "'" + arg.replace("'", "'\\''") + "'";
    }
    
    /**
     * Path of the APK to install, set by installApk. Because it is shared static state, two
     * installs in a row hand requestInstall only the later path.
     */
    private static String mInstallAppPath;
    /**
     * Opens the system installer for mInstallAppPath, which must already be set; a null path makes
     * the File constructor throw.
     */
    public static boolean requestInstall() {
    	boolean bRet = true;
		Intent intent = new Intent(Intent.ACTION_VIEW);  
        File file = new File(ApkUtil.mInstallAppPath);
		if (intent != null) {
			// FLAG_ACTIVITY_NEW_TASK lets the intent start from a context that may not be an
			// activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            	// From Android 7 on, the file is shared through a FileProvider whose authority is
            	// the package name plus ".fileprovider", and the installer is granted read and
            	// write access to the URI.
            	uri = FileProvider.getUriForFile(Cocos2dxActivity.getContext(), 
    					Cocos2dxActivity.getContext().getPackageName() + ".fileprovider", file);
    			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
				uri = Uri.fromFile(file);
			}
			// The APK MIME type makes ACTION_VIEW resolve to the system package installer.
			intent.setDataAndType(uri, "application/vnd.android.package-archive");  
			Cocos2dxActivity.getContext().startActivity(intent);  
    		bRet = true;
		} else {
			bRet = false;
		}
		
		return bRet;
    }
    
    // 卸载program
    public static boolean uninstallApk(String packageName, boolean bSilent) {
        boolean bRet = false;
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        
        // Same root check and su pattern as installApk, here running pm uninstall.
        if (bSilent && DeviceUtil.hasRootPerssion()) {
        	Process process = null;  
            PrintWriter os = null;
            try {
                process = Runtime.getRuntime().exec("su");  
                os = new PrintWriter(process.getOutputStream());   
                os.println("LD_LIBRARY_PATH=/vendor/lib:/system/lib");  
                // The package name is quoted like the install path. Closing the stream lets the
                // shell exit, and exit code 0 counts as success.
                os.println("pm uninstall " + shellQuote(packageName));   
                os.flush();   
                os.close();
                int value = process.waitFor();
                if (value == 0)
                {
                    bRet = true;
                }
                else
                {
                     bRet = false;
                }
            } catch (Exception e) {
                 e.printStackTrace();
            } finally {
                 if (process != null) {
                     process.destroy();
                 }
            }   
        } else {
            // The non-silent path opens the system uninstall prompt for package:<name>; true means
            // only that the prompt was started.
            Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
            if (intent != null) {
            	Cocos2dxActivity.getContext().startActivity(intent);
        		bRet = true;
            }
        }
        
        return bRet;
   }
    
    public static void openApk(String strApk) {
    	if (strApk == null || "".equals(strApk))
    		return;
    	
        PackageManager manager = Cocos2dxActivity.getContext().getPackageManager();
    	Intent intent = null;
    	// A string containing "/" is a path to an APK file: the package name is read from the
    	// archive and the installed package with that name is launched. Otherwise the string is
    	// the package name itself. A package that isn't installed, or has no launcher activity,
    	// gives no intent, and nothing starts.
    	if (strApk.contains("/")) {
	        PackageInfo packinfo = manager.getPackageArchiveInfo(strApk, PackageManager.GET_ACTIVITIES);
	        if (packinfo != null) {
	            intent = manager.getLaunchIntentForPackage(packinfo.applicationInfo.packageName);
	        }
    	} else {
    		intent = manager.getLaunchIntentForPackage(strApk);
    	}
        if (intent != null) {
        	Cocos2dxActivity.getContext().startActivity(intent);
        }
    }
    
    public static boolean isApkInstalled(String packageName) {
    	boolean bExsit = false;
    	if (packageName == null || "".equals(packageName)) {
    		return bExsit;
        }
        try {
        	Context ctx = Cocos2dxActivity.getContext();
        	PackageManager pm = ctx.getPackageManager();  
            // getApplicationInfo throws NameNotFoundException for a missing package, and the catch
            // leaves bExsit false.
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);  
            if (applicationInfo != null) {
            	bExsit = true;
            } else {
            	bExsit = false;
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    	
		return bExsit;
    }
    
    public static boolean isApkExsit(String strApk) {
    	// true for an installed package name or a parseable archive path, following the rule in
    	// getPackageInfo.
    	PackageInfo packinfo = getPackageInfo(strApk);
    	return packinfo != null;
    }
    
    //版本名称 version name
    public static String getVersionName(String strApk) {
        String strVersion = "";
        PackageInfo packinfo = getPackageInfo(strApk);
        if (packinfo != null) {
            strVersion = packinfo.versionName;
        }
		
		return strVersion;
    }
    
    //版本代码 version code
    public static int getVersionCode(String strApk) {
        int verCode = 0;
        PackageInfo packinfo = getPackageInfo(strApk);
        if (packinfo != null) {
            // From Android P the long version code is narrowed to int, which keeps only its low 32
            // bits. For an archive path the version comes from the file itself, and a missing
            // package gives 0.
            verCode = Build.VERSION.SDK_INT < Build.VERSION_CODES.P ? packinfo.versionCode : (int) packinfo.getLongVersionCode();
        }
		
		return verCode;
    }
    
    private static PackageInfo getPackageInfo(String strApkPath) {
    	PackageInfo packinfo = null;
    	if (strApkPath == null || "".equals(strApkPath)) {
    		return packinfo;
        }
    	
        PackageManager manager = Cocos2dxActivity.getContext().getPackageManager();
    	try {
    		// A "/" selects getPackageArchiveInfo, which parses the file on disk and returns null
    		// if it can't. A bare name queries the installed package, and a missing one throws, so
    		// this method returns null.
    		if (strApkPath.contains("/")) {
    			packinfo = manager.getPackageArchiveInfo(strApkPath, PackageManager.GET_ACTIVITIES);
    		} else {
    			packinfo = manager.getPackageInfo(strApkPath, 0);
    		}
    	} catch (Exception e){
    		e.printStackTrace();
    	}
		
		return packinfo;
    }
    
    public static boolean startApp(String strPackageName, String strActivity) {
    	boolean bRet = false;
    	// The component is given as package/activity, e.g. "com.example/.MainActivity". exec runs
    	// am directly rather than through a shell, and true means am exited with 0.
    	String cmd = "am start -n " + strPackageName + "/" + strActivity + " \n"; 
        Process process = null;  
        try {
	           process = Runtime.getRuntime().exec(cmd);
	           int value = process.waitFor();
	           bRet = (value == 0);
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
              if (process != null) {
                process.destroy();   
             }   
        }
        
		return bRet;
    }
    
    public static String getChannelCode() {
    	// Reads the manifest meta-data key "channel" through getMetaData, so it returns "" when
    	// the key is absent.
    	return getMetaData("channel");
    }
    
    public static String getDebugVersion() {
    	return getMetaData("debugversion");
    }
    
    public static String getMetaData(String key) {
    	Context context = Cocos2dxActivity.getContext();
    	String value = "";
    	try {
    		ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    		// metaData is null when the manifest declares no meta-data at all; that exception,
    		// like any other, returns "". Non-string values come back through toString, so integer
    		// meta-data 42 gives "42".
    		Object object = appInfo.metaData.get(key);
    		if (object != null)
    			value = object.toString();
    	} catch (Exception e) {
    		return "";
    	}
    	return value;
    }
    
    /**
     * 判断用户是否安装谷歌商店
     * @return	true：已安装 false：未安装
     */
    public static boolean isGooglePlayInstall() {
        // Checks the package name com.android.vending through isApkInstalled, so it returns false
        // both when the package is missing and when the lookup fails.
        return ApkUtil.isApkInstalled("com.android.vending");
    }
}
