/*
 * Groups stateless static helpers. They read the distribution channel from manifest meta-data and
 * check for an active network. They open a program screen chosen by asset type and open the app
 * store page. They also build FragmentPagerAdapter fragment tags, format byte sizes, prices and
 * dates, and turn a Drawable into a Bitmap. The helpers share no state beyond the channel default.
 */
package com.beltadex.magicen.adr.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.beltadex.magicen.adr.model.AssetType;
import com.beltadex.magicen.adr.ui.video.VideoDetailActivity;
import com.beltadex.magicen.adr.ui.video.VideoEnglishActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 应用相关的工具方法
 */
public final class AppInfo {
    private static final String DEFAULT_CHANNEL = "official";

    private AppInfo() {
    }

    /**
     * 渠道：清单 meta-data UMENG_CHANNEL
     */
    public static String getChannel(Context context) {
        // Missing meta-data, a missing key or a failed package lookup all fall back to
        // DEFAULT_CHANNEL.
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Bundle.getString returns null for a value stored as another type, such as a number.
            // That case also falls back to the default.
            if (metaData != null && metaData.getString("UMENG_CHANNEL") != null) {
                return metaData.getString("UMENG_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return DEFAULT_CHANNEL;
    }

    public static boolean isNetworkUnavailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager, no active network, or a network that is not connected all count
        // as unavailable.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    /**
     * 打开节目：电影、美剧进详情页，其他直接播放
     */
    public static void openProgram(Context context, String programId, int assetType) {
        // Only the MOVIE and USTV ids go to the detail page; every other value, unknown ones
        // included, opens the player.
        Class<?> target = assetType == AssetType.MOVIE.getId() || assetType == AssetType.USTV.getId()
                ? VideoDetailActivity.class : VideoEnglishActivity.class;
        Intent intent = new Intent(context, target).putExtra("programId", programId);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 去应用市场评分
     */
    public static void openAppMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // The flag is always set, so this works from any context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A device without an app that handles market URIs shows a toast instead of crashing.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(context, "未找到应用市场", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 与 FragmentPagerAdapter 的 Fragment tag 相同
     */
    public static String fragmentTag(int viewId, long position) {
        // viewId 123 and position 2 give "android:switcher:123:2". This lets a caller find a pager
        // fragment through FragmentManager.findFragmentByTag.
        return "android:switcher:" + viewId + ":" + position;
    }

    public static String formatSize(long bytes) {
        // Values below 1024, negatives included, are shown as whole bytes, for example "512 B".
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double size = bytes;
        int unit = -1;
        // The loop always runs at least once here, so unit ends at 0 or more. 1536 gives 1.5 with
        // unit 0, "1.5KB". Sizes past GB stay in GB, so 2 TB shows "2048.0GB".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Locale.ROOT keeps '.' as the decimal separator whatever the device language.
        return String.format(Locale.ROOT, "%.1f%s", size, units[unit]);
    }

    /**
     * 价格（元）
     */
    public static String format(double price) {
        // Always two decimals: 9.9 gives "9.90".
        return String.format(Locale.ROOT, "%.2f", price);
    }

    /**
     * 日期，如会员到期时间
     */
    public static String format(long timeMillis) {
        // A new formatter on each call, using the default locale and time zone, so calls from any
        // thread do not share one formatter.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(timeMillis));
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // Returns the drawable's own bitmap, so drawing on it changes the drawable too.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1. Math.max gives them a 1×1 bitmap, since
        // createBitmap rejects zero or negative sizes.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds span the whole bitmap so the drawable fills it when drawn.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
