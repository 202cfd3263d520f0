/*
 * Opens the store page of this app, or of a given package, in an app market chosen by build
 * channel, by device brand or from the installed markets. Every path ends in openMarket, which
 * sends a market details VIEW intent restricted to one market package. It returns false instead of
 * throwing when that market cannot handle the intent, so callers fall through to the next
 * candidate. PACKAGE_NAME holds market package names, and BRAND holds the upper-case brand strings
 * matched against Build.BRAND.
 */
package org.cocos2dx.ext;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class MarketTools {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static MarketTools tools;
    private static final String schemaUrl = "market://details?id=";

    public static MarketTools getInstance() {
        if (tools == null) {
            tools = new MarketTools();
        }
        return tools;
    }

    /**
     * Flags 0 ask only for basic package data; each installed package prints as "name version" on
     * standard output.
     */
    public void printAllAppInfo(Context mContext) {
        List<PackageInfo> packages = mContext.getPackageManager().getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            System.out.println(packageInfo.packageName + " " + packageInfo.versionName);
        }
    }

    /**
     * The channel code selects one or two market packages, which are tried in list order, and the
     * first that opens returns true. An unknown channel prints a message and returns false without
     * trying any market.
     */
    public boolean startMarketByChannel(Context mContext) {
        String Packname = mContext.getPackageName();
        String channelName = ApkUtil.getChannelCode();
        List<String> showPackNameList = new ArrayList<String>();
        if (channelName.equals("huawei")) {
            showPackNameList.add(PACKAGE_NAME.HUAWEI_PACKAGE_NAME);
        } else if (channelName.equals("xiaomi")) {
            showPackNameList.add(PACKAGE_NAME.XIAOMI_PACKAGE_NAME);
        } else if (channelName.equals("oppo")) {
            showPackNameList.add(PACKAGE_NAME.OPPO_PACKAGE_NAME);
        } else if (channelName.equals("vivo")) {
            showPackNameList.add(PACKAGE_NAME.VIVO_PACKAGE_NAME);
        } else if (channelName.equals("flyme")) {
            showPackNameList.add(PACKAGE_NAME.MEIZU_PACKAGE_NAME);
        } else if (channelName.equals("samsung")) {
            showPackNameList.add(PACKAGE_NAME.SAMSUNGAPPS_PACKAGE_NAME);
        } else if (channelName.equals("lenovo")) {
            showPackNameList.add(PACKAGE_NAME.LIANXIANG_PACKAGE_NAME);
        } else if (channelName.equals("baidu")) {
            showPackNameList.add(PACKAGE_NAME.BAIDU_PACKAGE_NAME);
            showPackNameList.add(PACKAGE_NAME.BAIDU_91_PACKAGE_NAME);
        } else if (channelName.equals("tencent")) {
            showPackNameList.add(PACKAGE_NAME.TENCENT_PACKAGE_NAME);
        } else if (channelName.equals("c360")) {
            showPackNameList.add(PACKAGE_NAME.QH360_PACKAGE_NAME);
        } else if (channelName.equals("appchina")) {
            showPackNameList.add(PACKAGE_NAME.APPCHINA_PACKAGE_NAME);
        } else if (channelName.equals("sogou")) {
            showPackNameList.add(PACKAGE_NAME.SOGOU_PACKAGE_NAME);
        } else if (channelName.equals("liqucn")) {
            showPackNameList.add(PACKAGE_NAME.LIQUCN_PACKAGE_NAME);
        } else if (channelName.equals("aliapp")) {
            showPackNameList.add(PACKAGE_NAME.PPZHUSHOU_PACKAGE_NAME);
            showPackNameList.add(PACKAGE_NAME.WANDOUJIA_PACKAGE_NAME);
        }
        if (showPackNameList.size() != 0) {
            for (String marketPack : showPackNameList) {
                if (startMarket(mContext, Packname, marketPack)) {
                    return true;
                }
            }
        } else {
            System.out.println("未找到对应的渠道应用市场~~" + channelName);
        }
        return false;
    }

    /**
     * Shows this app's own store page, with brand and installed-market fallback.
     */
    public boolean startMarket(Context mContext) {
        String Packname = mContext.getPackageName();
        return startMarketAuto(mContext, Packname);
    }

    /**
     * Opens this app's page in the one given market only, with no fallback.
     */
    public boolean startMarketWithMarket(Context mContext, String marketPackName) {
        String Packname = mContext.getPackageName();
        return startMarket(mContext, Packname, marketPackName);
    }

    // 先匹配手机厂商对应的应用市场，失败后依次尝试已安装的常见应用市场。
    public boolean startMarketAuto(Context mContext, String Packname) {
        // The brand market is tried without an isInstalled check, because openMarket already
        // returns false when that market is absent.
        String brand = getDeviceBrand();
        // Upper-casing lets a brand reported in any case match the all-caps BRAND constants.
        brand = brand.toUpperCase();
        if (brand != null && brand.length() > 0) {
            String marketPackge = getPackageNameWithBrandName(brand);
            // An unmatched brand yields "", which is skipped here so that only the fallback list
            // is used.
            if (marketPackge != null && marketPackge.length() > 0) {
                if (startMarket(mContext, Packname, marketPackge)) {
                    return true;
                }
            }
        } else {
            System.out.println("没有读取到手机厂商~~");
        }

        // The first installed market that opens wins, so earlier entries in this list take
        // priority.
        List<String> showPackNameList = new ArrayList<String>();
        showPackNameList.add(PACKAGE_NAME.TENCENT_PACKAGE_NAME);
        showPackNameList.add(PACKAGE_NAME.QH360_PACKAGE_NAME);
        showPackNameList.add(PACKAGE_NAME.PPZHUSHOU_PACKAGE_NAME);
        showPackNameList.add(PACKAGE_NAME.WANDOUJIA_PACKAGE_NAME);
        showPackNameList.add(PACKAGE_NAME.BAIDU_PACKAGE_NAME);
        showPackNameList.add(PACKAGE_NAME.BAIDU_91_PACKAGE_NAME);
        showPackNameList.add(PACKAGE_NAME.APPCHINA_PACKAGE_NAME);
        showPackNameList.add(PACKAGE_NAME.SOGOU_PACKAGE_NAME);
        showPackNameList.add(PACKAGE_NAME.LIQUCN_PACKAGE_NAME);
        for (String showMarketPack : showPackNameList) {
            // Only installed markets are tried here, which avoids a failed intent for each missing
            // market.
            if (isInstalled(mContext, showMarketPack)) {
                if (startMarket(mContext, Packname, showMarketPack))
                    return true;
            }

        }

        return false;
    }

    /**
     * 跳到指定的应用市场进行更新
     */
    public boolean startMarket(Context mContext, String Packname, String marketPackage) {
        // A null or empty market package fails at once and no intent is sent.
        if (marketPackage == null || marketPackage.length() == 0) {
            return false;
        } else {
            return openMarket(mContext, Packname, marketPackage);
        }
    }

    private boolean openMarket(Context mContext, String Packname, String marketPackage) {
        System.out.println("将打开应用市场：" + marketPackage);
        try {
            Uri uri = Uri.parse(schemaUrl + Packname);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // setPackage limits resolution to that one market, so no chooser appears, and a
            // missing market raises ActivityNotFoundException.
            intent.setPackage(marketPackage);
            // NEW_TASK is required when the context is not an Activity, such as the application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            // True means only that the intent was started, not that the market found the app.
            return true;

        } catch (ActivityNotFoundException anfe) {
            // 手机没有应用市场或者在应用市场找不到 应用提示
            System.out.println("要跳转的应用市场不存在或APP不存在!");
        } catch (Exception e) {
            // Any other failure is printed and also reported as false, so no exception leaves
            // openMarket.
            System.out.println("其他错误：" + e.getMessage());
        }
        return false;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which leaves packageInfo
     * null and gives false.
     */
    public boolean isInstalled(Context mContext, String marketPackage) {
        if (marketPackage == null || marketPackage.length() == 0)
            return false;

        PackageInfo packageInfo = null;
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(marketPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (packageInfo != null)
            return true;
        else
            return false;
    }

    /**
     * Receives the upper-cased device brand and matches it exactly.
     * Several brands share one market package. Brands without a branch return "" rather than null.
     */
    public String getPackageNameWithBrandName(String brandName) {
        if (BRAND.HUAWEI_BRAND.equals(brandName)) {
            return PACKAGE_NAME.HUAWEI_PACKAGE_NAME;

        } else if (BRAND.HONOR_BRAND.equals(brandName)) {
            return PACKAGE_NAME.HUAWEI_PACKAGE_NAME;

        } else if (BRAND.OPPO_BRAND.equals(brandName)) {
            return PACKAGE_NAME.OPPO_PACKAGE_NAME;

        } else if (BRAND.VIVO_BRAND.equals(brandName)) {
            return PACKAGE_NAME.VIVO_PACKAGE_NAME;

        } else if (BRAND.XIAOMI_BRAND.equals(brandName)) {
            return PACKAGE_NAME.XIAOMI_PACKAGE_NAME;

        } else if (BRAND.LENOVO_BRAND.equals(brandName)) {
            return PACKAGE_NAME.LIANXIANG_PACKAGE_NAME;

        } else if (BRAND.QH360_BRAND.equals(brandName)) {
            return PACKAGE_NAME.QH360_PACKAGE_NAME;

        } else if (BRAND.MEIZU_BRAND.equals(brandName)) {
            return PACKAGE_NAME.MEIZU_PACKAGE_NAME;

        } else if (BRAND.XIAOLAJIAO_BRAND.equals(brandName)) {
            return PACKAGE_NAME.ZHUOYI_PACKAGE_NAME;

        } else if (BRAND.ZTE_BRAND.equals(brandName)) {
            return PACKAGE_NAME.ZTE_PACKAGE_NAME;

        } else if (BRAND.NIUBIA_BRAND.equals(brandName)) {
            return PACKAGE_NAME.NIUBIA_PACKAGE_NAME;

        } else if (BRAND.ONE_PLUS_BRAND.equals(brandName)) {
            return PACKAGE_NAME.OPPO_PACKAGE_NAME;

        } else if (BRAND.MEITU_BRAND.equals(brandName)) {
            return PACKAGE_NAME.MEITU_PACKAGE_NAME;

        } else if (BRAND.SONY_BRAND.equals(brandName)) {
            return PACKAGE_NAME.GOOGLE_PACKAGE_NAME;

        } else if (BRAND.GOOGLE_BRAND.equals(brandName)) {
            return PACKAGE_NAME.GOOGLE_PACKAGE_NAME;

        } else {
            return "";
        }
    }

    /**
     * Returns Build.BRAND exactly as the device reports it; the caller upper-cases it.
     */
    private String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * Market app package names used as intent targets; several brands and channels map onto the
     * same entry.
     */
    public static class PACKAGE_NAME {
        public static final String HUAWEI_PACKAGE_NAME = "com.huawei.appmarket";
        public static final String XIAOMI_PACKAGE_NAME = "com.xiaomi.market";
        public static final String OPPO_PACKAGE_NAME = "com.oppo.market";
        public static final String VIVO_PACKAGE_NAME = "com.bbk.appstore";
        public static final String MEIZU_PACKAGE_NAME = "com.meizu.mstore";
        public static final String SAMSUNGAPPS_PACKAGE_NAME = "com.sec.android.app.samsungapps";
        public static final String LIANXIANG_PACKAGE_NAME = "com.lenovo.leos.appstore";

        public static final String QH360_PACKAGE_NAME = "com.qihoo.appstore";
        public static final String TENCENT_PACKAGE_NAME = "com.tencent.android.qqdownloader";
        public static final String PPZHUSHOU_PACKAGE_NAME = "com.pp.assistant";
        public static final String WANDOUJIA_PACKAGE_NAME = "com.wandoujia.phoenix2";
        public static final String BAIDU_PACKAGE_NAME = "com.baidu.appsearch";
        public static final String BAIDU_91_PACKAGE_NAME = "com.dragon.android.pandaspace";
        public static final String SOGOU_PACKAGE_NAME = "com.sogou.androidtool";
        public static final String LIQUCN_PACKAGE_NAME = "com.liqucn.android";
        public static final String APPCHINA_PACKAGE_NAME = "com.yingyonghui.market";

        public static final String ANZHI_PACKAGE_NAME = "cn.goapk.market";
        public static final String COOLPAD_PACKAGE_NAME = "com.yulong.android.coolmart";
        public static final String GIONEE_PACKAGE_NAME = "com.gionee.aora.market";
        public static final String MEITU_PACKAGE_NAME = "com.android.mobile.appstore";
        public static final String GOOGLE_PACKAGE_NAME = "com.android.vending";
        public static final String NIUBIA_PACKAGE_NAME = "com.nubia.neostore";
        public static final String OPPO_HEYTAP_PACKAGE_NAME = "com.heytap.market";
        public static final String ZHUOYI_PACKAGE_NAME = "com.zhuoyi.market";
        public static final String ZTE_PACKAGE_NAME = "zte.com.market";
    }

    /**
     * Compared with equals against the upper-cased Build.BRAND, so these must stay upper case to
     * match.
     */
    public static class BRAND {
        public static final String HTC_BRAND = "HTC";
        public static final String HUAWEI_BRAND = "HUAWEI";
        public static final String XIAOMI_BRAND = "XIAOMI";
        public static final String LENOVO_BRAND = "LENOVO";
        public static final String ZUK_BRAND = "ZUK";
        public static final String XIAOLAJIAO_BRAND = "XIAOLAJIAO";
        public static final String QH360_BRAND = "360";
        public static final String MEIZU_BRAND = "MEIZU";
        public static final String OPPO_BRAND = "OPPO";
        public static final String ONE_PLUS_BRAND = "ONEPLUS";
        public static final String VIVO_BRAND = "VIVO";
        public static final String NIUBIA_BRAND = "NUBIA";
        public static final String ZTE_BRAND = "ZTE";
        public static final String MEITU_BRAND = "MEITU";
        public static final String SONY_BRAND = "SONY";
        public static final String GOOGLE_BRAND = "GOOGLE";
        public static final String HONOR_BRAND = "HONOR";
    }

}
