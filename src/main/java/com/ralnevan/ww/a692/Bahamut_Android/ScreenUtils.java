/*
 * Caches one activity's display metrics in static fields and picks a fixed status-bar height from
 * the density bucket. init must run before the getters: until then getScreenWidth and
 * getScreenHeight throw NullPointerException, and getStatusBarHeight returns 0.
 * convertRectsToScreenSize applies WGFViewRect's own conversion to every entry of a map and
 * returns the results in a new map.
 */
package com.ralnevan.ww.a692.Bahamut_Android;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.ralnevan.ww.a692.Bahamut_Android.widgets.WGFViewRect;

import java.util.HashMap;
import java.util.Iterator;

public class ScreenUtils {

    /**
     * Status-bar heights in pixels for the high, medium and low density buckets.
     */
    private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;

    private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;

    private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;

    private static DisplayMetrics sDisplayMetrics;

    private static int statusBarHeight;

    public static void init(Activity activity) {
        sDisplayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(sDisplayMetrics);

        // Only the three named buckets are matched; for example, an extra-high density of 320 dpi
        // falls to the default and gets 25.
        switch (sDisplayMetrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW: {
                statusBarHeight = LOW_DPI_STATUS_BAR_HEIGHT;
                break;
            }
            case DisplayMetrics.DENSITY_MEDIUM: {
                statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
                break;
            }
            case DisplayMetrics.DENSITY_HIGH: {
                statusBarHeight = HIGH_DPI_STATUS_BAR_HEIGHT;
                break;
            }
            default:
                // use medium density for any other density
                statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
        }
    }

    /**
     * Pixel size captured at the last init; it does not follow later rotation unless init runs
     * again.
     */
    public static int getScreenWidth() {
        return sDisplayMetrics.widthPixels;
    }
    
    public static int getScreenHeight() {
        return sDisplayMetrics.heightPixels;
    }

    public static int getStatusBarHeight() {
        return statusBarHeight;
    }

    /**
     * The input map is only read; a null value in it makes the conversion throw
     * NullPointerException.
     */
    public static HashMap<String, WGFViewRect> convertRectsToScreenSize(HashMap<String, WGFViewRect> rects) {
        HashMap<String, WGFViewRect> newRects = new HashMap<String, WGFViewRect>();
        Iterator<String> it = rects.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            WGFViewRect convertedRect = rects.get(key).convertWVGAtoScreenSize();
            newRects.put(key, convertedRect);
        }
        return newRects;
    }
}
