/*
 * Runs Google Play in-app billing through IabHelper for a Cocos2d-x game and reports results to
 * native code through two JNI methods. setChargeCheckUrl and setUserPayload must run before
 * start(), which sets up billing asynchronously and then re-checks every purchase still owned.
 * BuyInventory launches one purchase flow at a time, and the activity must forward its results to
 * OnEventActivityResult. Each finished purchase goes to OnEventPurchaseFinish, which calls the
 * charge-check URL on a background thread, reports the outcome to native code and consumes managed
 * items. All state is static, shared by the listeners and that thread.
 */
package com.google.lib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.ext.Constant;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class GooglePlayUtil{
	/**
	 * Type codes stored by setInventory and returned by GetInventoryType; only
	 * PROP_MANAGER_PURCHASES changes behaviour, by allowing consumption after the charge check.
	 */
	private static int PROP_NOMANAGER_PURCHASES = 0;		//非管理性购买
	private static int PROP_MANAGER_PURCHASES = 1;			//管理性购买
	private static int PROP_SUBSCRIBE = 2;				//订阅性购买

	private static String m_strUserID = "";
	private static String m_strUserPayload = "";				//用户验证（特别注意，这个信息必须是传过去给google服务器当验证用、或者自己的servers上当验证用）
	private static String m_strChargeCheckUrl = "";
	/**
	 * Maps a product ID to one of the PROP_ type codes; it is filled by setInventory and read when
	 * a purchase finishes.
	 */
	private static Map<String,Integer> m_Inventorys = new HashMap<String,Integer>();
	private static boolean m_bInitFinish = false;
	private static IabHelper m_IabHelper = null;
	/**
	 * Set while a purchase flow is in progress so BuyInventory ignores a second request; the
	 * purchase listener and the launch failure paths clear it.
	 */
	private static boolean m_bBuying = false;

	private static boolean m_bTest = false;

    /**
     * Opens this app's listing in the Play Store app, and falls back to the web listing if no
     * activity can handle the market intent.
     */
    public static void startStore(){

        Context context = Cocos2dxActivity.getContext();
        final String strPackageName = context.getPackageName();   //获取当前程序包名
        try {
            Uri uri = Uri.parse("market://details?id=" + strPackageName);
            Intent intent = new Intent(Intent.ACTION_VIEW , uri);
            intent.setPackage("com.android.vending");
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException ex) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + strPackageName)));
        }
    }
   
	/**
	 * An empty URL makes every later charge check report failure without making a request.
	 */
	public static void setChargeCheckUrl(int nNotifyType,String strUrl)			//设置充值记录通知
	{
		m_strChargeCheckUrl = strUrl;
	}

	public static void setUserPayload( String strUserID, String strUserPayload,boolean bTest)	//用户身份验证（特别注意，这个信息必须是传过去给google服务器当验证用、或者自己的servers上当验证用）
	{
		m_strUserID = strUserID;
		m_strUserPayload = strUserPayload;
		m_bTest = bTest;
	}

	public static void setInventory(String strItem,int nType)
	{
		m_Inventorys.put(strItem,nType);
	}
	
	/**
	 * Unknown items and an empty map both default to managed; for example, with no setInventory
	 * calls every item returns 1.
	 */
	public static int GetInventoryType(String strItem)
	{
		if (m_Inventorys.size() == 0)
			return PROP_MANAGER_PURCHASES;
		Integer nType = m_Inventorys.get(strItem);
		return (nType == null)?PROP_MANAGER_PURCHASES:nType;
	}		

	public static void start(String strAppKey)	//"BASE64 Key"
	{
		if (!isHaveGooglePlay())
		{
			System.out.println("Don`t support GooglePlay.Please check Google service.");
			return;
		}

		// Setup is skipped when no payload is set, so setUserPayload must be called first.
		if (m_strUserPayload == null || m_strUserPayload.equals(""))
			return;
		
		System.out.println("GooglePlay start ready.UserID="+m_strUserID+" Payload="+m_strUserPayload);
		m_bBuying = false;
		m_IabHelper = new IabHelper(Cocos2dxActivity.getContext(), strAppKey);
		m_IabHelper.enableDebugLogging(false);
		// On success the listener marks setup finished and queries owned purchases, so purchases
		// left unconsumed earlier go through the charge check again.
		m_IabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {		// Start setup. This is asynchronous and the specified listener will be called once setup completes.
			public void onIabSetupFinished(IabResult result) {
				// stop() may have cleared the helper before setup finished, in which case the
				// result is ignored.
				if (m_IabHelper != null) 
				{
					if (!result.isSuccess()) 
					{
						System.out.println("GooglePlay start Fail");
					}
					else
					{
						System.out.println("GooglePlay start success.");
						m_bInitFinish = true;
						try
						{
							m_IabHelper.queryInventoryAsync(mGotInventoryListener);
						}
						catch(IabHelper.IabAsyncInProgressException  e)
						{
						}
					}
				}
			}
		});
	}
	
	public static void stop()
	{
		if (m_IabHelper != null)
		{
			try
			{
				// Dispose only after setup completed; the helper and flag are cleared either way.
				if (m_bInitFinish)
					m_IabHelper.dispose();
			}
			catch(IabHelper.IabAsyncInProgressException  e)
			{
			}
			m_IabHelper = null;
			m_bInitFinish = false;
		}
	}

	public static void QueryShop(String [] productIDs)
	{
		if (m_IabHelper == null || !m_bInitFinish)
			return;
		// Asks for SKU details for these IDs and sends the price of each one Google returns to
		// native code; IDs with no details are skipped silently.
		final List<String> lstItems = Arrays.asList(productIDs);
		try
		{
			m_IabHelper.queryInventoryAsync(true, lstItems, new IabHelper.QueryInventoryFinishedListener() {
				public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
					if (m_IabHelper == null || result.isFailure())
						return;
					for (String strItemID : lstItems)
					{
						SkuDetails details = inventory.getSkuDetails(strItemID);
						if (details != null)
							OnEventGooglePlayShopInfo(strItemID, details.getPrice());
					}
				}
			});
		}
		catch(IabHelper.IabAsyncInProgressException  e)
		{
		}
	}

	public static void BuyInventory(String strItem,String strKeyCode,int nType)		//strPayload:keyCode
	{
		// Returns without any callback when billing is not ready or a purchase is already running.
		if (m_IabHelper == null || !m_bInitFinish || m_bBuying)
			return;
		m_bBuying = true;
		System.out.println("GooglePlay Buy。ShopItem="+strItem+" Type="+nType);
		
		// Payload is userID + "_" + user payload + key code; for example "42", "abc" and "K1" give
		// "42_abcK1", which OnEventPurchaseFinish splits at the first underscore.
		String strPayload = m_strUserID;
		strPayload += "_";
		strPayload += m_strUserPayload;
		strPayload += strKeyCode;

		// The reserved test SKUs override the caller's type with 1 to 4, so those values launch
		// the matching test product while 0 launches strItem itself; other values launch no flow.
		if (strItem.equals("android.test.purchased"))
			nType = 1;
		else if (strItem.equals("android.test.canceled"))
			nType = 2;
		else if (strItem.equals("android.test.refunded"))
			nType = 3;
		else if (strItem.equals("android.test.item_unavailable"))
			nType = 4;
		
		try
		{
			if (nType == 0)
			{				
				m_IabHelper.launchPurchaseFlow(Cocos2dxHelper.getActivity(), strItem, Constant.RC_REQUEST_GOOGLEPLAY,mPurchaseFinishedListener, strPayload);
			}
			else if (nType == 1)
			{
				m_IabHelper.launchPurchaseFlow(Cocos2dxHelper.getActivity(), "android.test.purchased", Constant.RC_REQUEST_GOOGLEPLAY,mPurchaseFinishedListener, strPayload);
			}
			else if (nType == 2)
			{
				m_IabHelper.launchPurchaseFlow(Cocos2dxHelper.getActivity(), "android.test.canceled", Constant.RC_REQUEST_GOOGLEPLAY,mPurchaseFinishedListener, strPayload);		
			}
			else if (nType == 3)
			{
				m_IabHelper.launchPurchaseFlow(Cocos2dxHelper.getActivity(), "android.test.refunded", Constant.RC_REQUEST_GOOGLEPLAY,mPurchaseFinishedListener, strPayload);		
			}
			else if (nType == 4)
			{
				m_IabHelper.launchPurchaseFlow(Cocos2dxHelper.getActivity(), "android.test.item_unavailable", Constant.RC_REQUEST_GOOGLEPLAY,mPurchaseFinishedListener, strPayload);		
			}
		}
		catch(IabHelper.IabAsyncInProgressException  e)
		{
			m_bBuying = false;
		}
		catch(NullPointerException e)
		{
			m_bBuying = false;
		}
		catch(Exception e)
		{
			m_bBuying = false;
		}
	}

	/**
	 * Implemented in native code through JNI; called from billing callbacks and from the
	 * charge-check thread.
	 */
	public static native void OnEventGooglePlayShopInfo(String strShopID,String strInfo);
	public static native void OnEventBuyInventoryResult(boolean bSuccess,String strItem,int nType,String strPayLoad,String strSiteOrderID);

	/**
	 * Must be called from the activity's onActivityResult; other request codes are left to the
	 * caller.
	 */
	public static void OnEventActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (m_IabHelper != null && requestCode == Constant.RC_REQUEST_GOOGLEPLAY)
			m_IabHelper.handleActivityResult(requestCode, resultCode, data);		
	}	
	
	/**
	 * Returns true, so every non-null purchase passes this check.
	 */
	private static boolean verifyDeveloperPayload(Purchase p) 
	{
		return true;
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	private static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			System.out.println("GooglePlay Query inventory finished.");
			// Have we been disposed of in the meantime? If so, quit.
			if (m_IabHelper == null || result.isFailure()) 
				return;
			// Each owned SKU with a purchase record is passed to the charge check.
			List<String> lstItems = inventory.getAllOwnedSkus();
			if (lstItems != null)
			{
				for(String strItemID : lstItems)
				{
					if (strItemID != null)
					{
						Purchase ownedPurchase = inventory.getPurchase(strItemID);
						if (ownedPurchase != null)
						{
							// owned items always go through the charge check; consumption happens afterwards
							int nType = 1;
							if (nType == 0)
							{
								try {
									m_IabHelper.consumeAsync(ownedPurchase, mConsumeFinishedListener);
								} catch(IabHelper.IabAsyncInProgressException  e){
								}
							}
							else
								OnEventPurchaseFinish(ownedPurchase);
						}
					}
				}
			}
		}
	};

	// Callback for when a purchase is finished
	private static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			System.out.println("GooglePlay Purchase finished: " + result + ", purchase: " + purchase);
			// The busy flag is cleared before any other check, so a new purchase can start even if
			// this result is ignored.
			m_bBuying = false;
			if (m_IabHelper == null) 
				return;
			if (result.isFailure()) 
			{
				// The test product with response -1003 is still passed to the charge check so test
				// purchases can repeat.
				if (result.getResponse() == -1003 && purchase.getSku().equals("android.test.purchased"))
				{
					OnEventPurchaseFinish(purchase);	//can repeat，for test
					return;
				}
				
				// Response 7 and every other failure return without notifying native code.
				if (result.getResponse() == 7)  
				{
					return;
		        }
				return;
			}
			
			OnEventPurchaseFinish(purchase);
		}
	};
	
	// Called when consumption is complete
	private static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			System.out.println("GooglePlay Consumption finished. Purchase: " + purchase + ", result: " + result);
			// Only logs the outcome; nothing else depends on consumption finishing.
			if (m_IabHelper == null) return;
			result.isSuccess();
		}
	};
	
	/**
	 * Hand-off fields written by OnEventPurchaseFinish just before it starts the background
	 * thread, which reads them.
	 */
	private static String mStrUrl = null;
	private static String mstrItem = null;
	private static String mStrDeveloperPayload = null;
	private static int mType = 0;
	private static Purchase mPurchase = null;
	private static HashMap<String, String> mParamsMap = null;

	private static void OnEventPurchaseFinish(Purchase purchase)
	{
		System.out.println("GooglePlay Purchase Finish.");
		if (purchase == null || verifyDeveloperPayload(purchase) == false) 
			return;
		
		if (purchase.getSku().equals("android.test.purchased"))			//GooglePlay测试购买就给一个订单"inapp:" + purchase.getPackageName() + ":android.test.purchased"
		{
			// Test purchases get a fixed token built from the package name, for example
			// "inapp:com.example.game:android.test.purchased".
			purchase.mToken = "inapp:" + purchase.getPackageName() + ":android.test.purchased";
		}				
		
		//item
		String strItem = purchase.getSku();
		int nType = GetInventoryType(strItem);    //要区分不能让扣三次。一次加三个和管理扣一次
		
		String strPayLoad = purchase.getDeveloperPayload();
		
		String strUserID;
		String strDeveloperPayload;

		// Without an underscore the whole payload is used and the stored user ID stands in.
		// Otherwise the text after the first underscore is the payload, and dropping its first 32
		// characters leaves the key code: "42_" + a 32-character value + "K1" gives user "42" and
		// key "K1". A remainder shorter than 32 characters throws StringIndexOutOfBoundsException.
		int pos = strPayLoad.indexOf("_");
		if (pos == -1)
		{
			strUserID = m_strUserID;
			strDeveloperPayload = strPayLoad;
			mStrDeveloperPayload = strPayLoad;
		}
		else
		{
			strUserID = strPayLoad.substring(0,pos);
			strDeveloperPayload = strPayLoad.substring(pos+1);
			mStrDeveloperPayload = strDeveloperPayload.substring(32);
		}
		
		{
			// Query values are appended in a fixed order after the base URL, and the server
			// response decides the result.
			String strUrl = m_strChargeCheckUrl;
				strUrl += "?PackageName=";strUrl += purchase.getPackageName();
				strUrl += "&userid=";strUrl += strUserID;
				strUrl += "&test=";strUrl += (m_bTest?"1":"0");
				strUrl += "&PurchaseToken=";strUrl += purchase.getToken();
				strUrl += "&productId=";strUrl += purchase.getSku();
				strUrl += "&OrderID=";strUrl += purchase.getOrderId();
				strUrl += "&purchaseTime=";strUrl += purchase.getPurchaseTime();
				strUrl += "&PurchaseState=";strUrl += purchase.getPurchaseState();
				strUrl += "&developerPayload=";strUrl += strDeveloperPayload;
			mStrUrl = strUrl;
			mstrItem = strItem;
			mType = nType;
			mPurchase = purchase;
			// The network call runs off the calling thread. Looper.prepare gives this thread a
			// message queue, and Looper.loop at the end keeps it running until its looper quits.
			new Thread(new Runnable() {
	            public void run() {
	            	Looper.prepare();

	            	System.out.println("GooglePlay Url="+mStrUrl);
	        		String strResult = "";
	        		boolean bSuccess = false;
					boolean bNotFound = false;
	        		if (m_strChargeCheckUrl == null || m_strChargeCheckUrl.length() == 0)
	        		{
	        			bSuccess = false;
	        		}
	        		else
	        		{
	        			strResult = getCheckReturnData(mStrUrl);
						// Matches are checked in order: any body containing "success" counts as
						// success; "notfound" or "finish" mean the purchase needs no report but
						// may still be consumed.
						if(strResult.indexOf("success")!=-1)
						{
							bSuccess = true;
						}
	        			else if (strResult.indexOf("notfound")!=-1)
						{
							bNotFound=true;
						}
						else if (strResult.indexOf("finish")!=-1)
						{
							bNotFound = true;
						}
	        		}
					System.out.println("GooglePlay Purchase Finish.bSuccess="+bSuccess);
	        		// Native code gets a result unless the server answered notfound or finish; the
	        		// item ID is also passed as the site order ID.
	        		if (!bNotFound)
						OnEventBuyInventoryResult(bSuccess,mstrItem,mType,mStrDeveloperPayload,mstrItem);
	        		// A managed item is consumed after success, notfound or finish, or when the
	        		// raw payload is exactly 32 characters long, whatever the server said.
	        		if (bNotFound || bSuccess || mPurchase.getDeveloperPayload().length() == 32 )
	        		{
	        			if (mType == PROP_MANAGER_PURCHASES)			//管理性的购买，完成后这里最后就消耗它
	    				{
							try {
							m_IabHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
						} catch(IabHelper.IabAsyncInProgressException  e) {
						}
	    				}
	        		}
	
	        		Looper.loop();
	            }
	        }).start();
		}
	}

	/**
	 * Sends a POST with no body and returns the response lines, each ending in "\n". Any exception
	 * is logged and whatever was read so far is returned, usually "", which the caller treats as
	 * failure.
	 */
	private static String getCheckReturnData(String strUrl)
	{
		String result = "";
		try {

			URL url = new URL(strUrl);//实例化url对象
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();//通过url对象打开连接
			conn.setDoOutput(true);//打开并使能它的属性
			conn.setRequestMethod("POST");//setRequestMethod请求方式 POST或GET

			String line;
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));		//读取Response

			while ( (line = in.readLine())!= null) {
				result += line + "\n";
			}
			in.close();
			System.out.println("GooglePlay Url Result."+result);
		} catch (Exception e) {
			System.out.println("GooglePlay Url Result.error."+e.toString());
		}
		return result;
	}
	
	private static void PostUrl(String strUrl)
	{
	}

	private static boolean isHaveGooglePlay()
	{
		PackageManager packageManager = Cocos2dxActivity.getContext().getPackageManager();
		List<PackageInfo> pInfo = packageManager.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pInfo != null)
		{
			for(int i=0; i<pInfo.size(); i++)
			{
				String pn = pInfo.get(i).packageName;
				pName.add(pn);
			}
		}
		// Both the Play Store and Google Play services packages must be installed for billing to
		// start.
		return pName.contains("com.android.vending") && pName.contains("com.google.android.gms");
	}
}
