/*
 * Reads the app's own version from its PackageInfo and the device model and OS versions from
 * Build. Lookup failures give fallback values instead of exceptions.
 */
package util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 应用及设备信息
 */
public class AppUtil {

    //版本号(manifest versionCode), 取不到时为0
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    //版本名称(manifest versionName), 取不到时为""
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    //手机型号
    public static String getModel() {
        return Build.MODEL;
    }

    //SDK版本
    public static String getSDK() {
        // SDK_INT is an int and is turned into text here; for example, 19 becomes "19".
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    //系统版本
    public static String getRelease() {
        return Build.VERSION.RELEASE;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks for the basic PackageInfo only. NameNotFoundException is caught and
            // turned into null, which both callers map to their defaults.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
