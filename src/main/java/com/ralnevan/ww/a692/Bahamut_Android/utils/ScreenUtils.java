/*
 * Caches the display metrics and a status bar height chosen by screen density, and maps rects to
 * the device screen. init must run before any getter, since the getters only read the static
 * fields it sets. convertRectsToScreenSize sends each rect through WGFViewRect's own conversion
 * and collects the results under the same keys.
 */
package com.ralnevan.ww.a692.Bahamut_Android.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.ralnevan.ww.a692.Bahamut_Android.widgets.WGFViewRect;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Simple Screen Utility class
 *
 */
public class ScreenUtils {
  private static DisplayMetrics sDisplayMetrics;
  /** Status bar heights per screen density **/
  private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;
  private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
  private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;
  private static int statusBarHeight;

  public static void init(Activity activity) {
    sDisplayMetrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(sDisplayMetrics);
    // Densities other than low, medium and high fall back to the medium height.
    switch(sDisplayMetrics.densityDpi) {
    case DisplayMetrics.DENSITY_LOW:
      statusBarHeight = LOW_DPI_STATUS_BAR_HEIGHT;
      break;
    case DisplayMetrics.DENSITY_MEDIUM:
      statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
      break;
    case DisplayMetrics.DENSITY_HIGH:
      statusBarHeight = HIGH_DPI_STATUS_BAR_HEIGHT;
      break;
    default:
      statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
      break;  
    }
  }
  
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
   * converts rects of a WVGA screen to the screen size of the device
   * @param rects
   * @return
   */
  public static HashMap<String, WGFViewRect> convertRectsToScreenSize(HashMap<String, WGFViewRect> rects) {
    
    // Builds and returns a new map and leaves rects unchanged; each key keeps its name and maps to
    // its converted rect.
    HashMap<String, WGFViewRect> newRects = new HashMap<String, WGFViewRect>();
    
    Iterator<String> it = rects.keySet().iterator();
    while(it.hasNext()) {
      String key = it.next();
      WGFViewRect convertedRect = rects.get(key).convertWVGAtoScreenSize();
      newRects.put(key, convertedRect);
    }

    return newRects;
  }
}
