/*
 * Reports which entries of a fixed package list are present on the device as one comma-separated
 * string, and caches that string in static fields for up to an hour. getInstallApp rescans only
 * when the cache is stale, calling isApkInstalled once per listed package and then storing both
 * the string and the scan time.
 */
package com.quavitra.mumudroidadapter.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class InstallAppUtil {
    
    /**
     * Holds an empty string until the first scan, and stays empty after a scan that finds no
     * listed package.
     */
    public static String cachedInstalledApps = "";
    /**
     * Starts at zero, so the first call finds the cache stale and scans.
     */
    public static long lastCheckTime;
    
    // 生活购物类重点包名列表
    public static final String[] shoppingAppPackages = {
            "com.jingdong.app.mall",            // 京东
            "com.xunmeng.pinduoduo",            // 拼多多
            "com.taobao.taobao",                // 淘宝
            "com.sankuai.meituan",              // 美团
            "com.ss.android.ugc.aweme",         // 抖音
            "com.zhiliaoapp.musically",         // tiktok
            "com.einnovation.temu",             // temu
            "com.amazon.mShop.android.shopping",// 亚马逊
    };
    
    public static String getInstallApp(Context context) {
        // 1小时检查一次
        if (Math.abs(System.currentTimeMillis() - lastCheckTime) < 3600000L) {
            return cachedInstalledApps;
        }
        
        String text = "";
        StringBuilder sb = new StringBuilder("");
        for (String pkg : shoppingAppPackages) {
            if (!TextUtils.isEmpty(pkg) && isApkInstalled(context, pkg)) {
                sb.append(pkg);
                sb.append(",");
            }
        }
        
        // 移除最后的逗号
        cachedInstalledApps = sb.length() > 0 ? sb.substring(0, sb.length() - 1) : text;
        lastCheckTime = System.currentTimeMillis();
        
        return cachedInstalledApps;
    }
    
    public static boolean isApkInstalled(Context context, String pkg) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // 8192: 也匹配已卸载但保留数据的包
            packageManager.getPackageInfo(pkg, PackageManager.MATCH_UNINSTALLED_PACKAGES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
