package com.ralnevan.ww.a692.Bahamut_Android.widgets;

import com.ralnevan.ww.a692.Bahamut_Android.utils.ScreenUtils;

/**
 * A rectangle; layouts give it in units of a 480 x 800 (WVGA) screen.
 */
public class WGFViewRect {
    private static final float WVGA_WIDTH = 480;
    private static final float WVGA_HEIGHT = 800;

    public float x;
    public float y;
    public float width;
    public float height;

    public WGFViewRect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Scales the rectangle from WVGA units to this screen's pixels.
     */
    public WGFViewRect convertWVGAtoScreenSize() {
        float sx = ScreenUtils.getScreenWidth() / WVGA_WIDTH;
        float sy = ScreenUtils.getScreenHeight() / WVGA_HEIGHT;
        return new WGFViewRect(x * sx, y * sy, width * sx, height * sy);
    }

    public WGFAbsoluteLayout.LayoutParams getLayoutParams() {
        return new WGFAbsoluteLayout.LayoutParams((int) x, (int) y, (int) width, (int) height);
    }
}
