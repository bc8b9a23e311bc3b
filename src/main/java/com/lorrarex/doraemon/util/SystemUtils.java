/*
 * Static helpers for app version info, device and display properties, and soft-keyboard control.
 * Some take a Context, while others use the application context from DoraemonApplication. Version
 * code and name are cached in static fields after lookup.
 */
package com.lorrarex.doraemon.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.lorrarex.doraemon.DoraemonApplication;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 通用获取信息
 */
public class SystemUtils {

    private static String cachedVersionName = null;
    /**
     * 0 means not yet cached, so a failed lookup leaves it 0 and is retried on the next call.
     */
    private static int cachedVersionCode = 0;

    /**
     * 取SDK版本号
     */
    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Read-only mounts report a different state than MEDIA_MOUNTED and return false.
     */
    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static int getVersionCode(Context context) {
        if (cachedVersionCode != 0) {
            return cachedVersionCode;
        } else {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

                cachedVersionCode = packageInfo.versionCode;

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

            return cachedVersionCode;
        }
    }

    public static String getDeviceId(Context context) {

        // If the telephony lookup throws, this initial value is returned; otherwise the service's
        // result is returned unchanged.
        String deviceId = "";

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
        } catch (Exception e) {
        }
        return deviceId;
    }

    public static String getVersionName(Context context) {

        // Unlike the version code, a failed lookup caches the empty string, so the name is looked
        // up at most once.
        if (cachedVersionName == null) {
            PackageInfo info = getPackageInfo(context, context.getPackageName(), 0);

            if (info != null) {
                cachedVersionName = info.versionName;
            } else {
                cachedVersionName = "";
            }

            return cachedVersionName;
        } else {
            return cachedVersionName;
        }

    }

    public static String getFullVersion(Context context) {
        // Joins name and code with a dot, e.g. name "1.2" and code 5 give "1.2.5".
        return getVersionName(context) + "." + getVersionCode(context);
    }

    public static PackageInfo getPackageInfo(Context context, String packageName, int flag) {
        PackageManager pkgManager = context.getPackageManager();
        // Stays null when the package isn't found or the lookup throws a RuntimeException; both
        // are logged.
        PackageInfo info = null;
        try {
            info = pkgManager.getPackageInfo(packageName, flag);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return info;
    }

    public static int getNavigationBarHeight() {
        Resources resources = DoraemonApplication.getContext().getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, and the height is then
        // 0.
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        } else {
            return 0;
        }
    }

    /**
     * 获得状态栏的高度
     */
    public static int getStatusBarHeight() {
        int statusHeight = 0;

        try {
            // Reads the platform's internal resource id for the status bar height by reflection,
            // then converts that dimension to pixels. Reflection failures are logged and leave 0,
            // while other exceptions propagate.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusHeight = DoraemonApplication.getContext().getResources().getDimensionPixelSize(x);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return statusHeight;
    }

    /**
     * 获得屏幕高度
     */
    public static int getScreenHeight() {
        WindowManager wm = (WindowManager) DoraemonApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Both screen-size methods fill a fresh DisplayMetrics from the default display on every
        // call; nothing is cached.
        display.getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * 获得屏幕宽度
     */
    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) DoraemonApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static String getBrand() {
        // Gives an empty string instead of a null or empty Build.BRAND.
        return TextUtils.isEmpty(Build.BRAND) ? "" : Build.BRAND;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 显示输入法
     */
    public static void showSoftInput(View view) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            // SHOW_FORCED keeps the keyboard shown until it is hidden explicitly; failures are
            // logged.
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideSoftInput(View view) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            // Hides the input method for this view's window; flags 0 add no conditions.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                    0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断应用是否安装
     */
    public static boolean isPackageInstalled(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        // Scans every installed package and returns at the first exact name match, or false when
        // none matches.
        List<PackageInfo> pkgList = pm.getInstalledPackages(0);
        for (PackageInfo pi : pkgList) {
            if (pi.packageName.equals(pkgName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 将dp转换为px
     */
    public static int dpToPx(final float dp) {
        // The pixel value is truncated, e.g. 1.5 dp at density 1.5 gives 2.25 and then 2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, DoraemonApplication.getContext().getResources()
                .getDisplayMetrics());
    }

    public static int getUsableScreenHeight() {
        String brand = Build.BRAND.toLowerCase();
        // Only when the lowercased brand contains the string checked here is the navigation bar
        // height subtracted; other devices get the full screen height.
        return brand.contains("meizu") ? getScreenHeight() - getNavigationBarHeight() : getScreenHeight();
    }

}
