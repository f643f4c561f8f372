package com.ralnevan.ww.a692.Bahamut_Android.widgets;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

/**
 * A layout whose children stand at absolute positions.
 */
@SuppressWarnings("deprecation")
public class WGFAbsoluteLayout extends AbsoluteLayout {

    public static class LayoutParams extends AbsoluteLayout.LayoutParams {
        public LayoutParams(int x, int y, int width, int height) {
            super(width, height, x, y);
        }
    }

    public WGFAbsoluteLayout(Context context) {
        super(context);
    }

    /**
     * Places this view at x, y with the given size. Inside another kind of parent only the size is
     * kept in its params, and the view is moved to x, y.
     */
    public void setFrameRect(int x, int y, int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null || params instanceof AbsoluteLayout.LayoutParams) {
            setLayoutParams(new LayoutParams(x, y, width, height));
        } else {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
            setX(x);
            setY(y);
        }
    }
}
