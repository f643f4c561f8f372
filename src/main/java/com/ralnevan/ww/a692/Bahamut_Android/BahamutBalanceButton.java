/*
 * Holds the rectangle for a bottom-right balance button, defined with the values 300, 650, 170 and
 * 60 and converted by ScreenUtils when the object is constructed.
 */
package com.ralnevan.ww.a692.Bahamut_Android;

import com.ralnevan.ww.a692.Bahamut_Android.utils.ScreenUtils;
import com.ralnevan.ww.a692.Bahamut_Android.widgets.WGFViewRect;

import java.util.HashMap;

public class BahamutBalanceButton 
{
	private static String KEY_BOTTOM_RIGHT = "BottomRight";

	private HashMap<String, WGFViewRect> mRects = new HashMap<String, WGFViewRect>() 
	{
		{
			put(KEY_BOTTOM_RIGHT, new WGFViewRect(300, 650, 170, 60));
		}
	};

	public BahamutBalanceButton()
	{
	    mRects = ScreenUtils.convertRectsToScreenSize(mRects);
	}
	
	public WGFViewRect getRect()
	{
		return mRects.get(KEY_BOTTOM_RIGHT);
	}

}
