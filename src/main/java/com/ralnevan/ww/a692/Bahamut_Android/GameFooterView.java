/*
 * Builds a footer bar of four image buttons over a bitmap background, each opening a configured
 * URL through the shared GameViewController. The constructor runs createView, which loads normal
 * and pressed images, attaches listeners and adds the buttons, but sets no positions.
 * layoutSubviews must be called afterwards; it places the buttons from rects in a fixed layout
 * space that ScreenUtils converts to screen layout parameters, keyed by the same strings.
 */
package com.ralnevan.ww.a692.Bahamut_Android;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.ralnevan.ww.a692.Bahamut_Android.utils.ScreenUtils;
import com.ralnevan.ww.a692.Bahamut_Android.widgets.WGFAbsoluteLayout;
import com.ralnevan.ww.a692.Bahamut_Android.widgets.WGFImageButton;
import com.ralnevan.ww.a692.Bahamut_Android.widgets.WGFViewRect;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class GameFooterView extends WGFAbsoluteLayout {
	private static String KEY_MENU = "menuButton";
	private static String KEY_CUSTOM1 = "customButton1";
	private static String KEY_CUSTOM2 = "customButton2";
	private static String KEY_CUSTOM4 = "customButton4";
	private static String KEY_CUSTOM5 = "customButton5";
	
	private WGFImageButton menuButton;
	private WGFImageButton customButton1;
	private WGFImageButton customButton2;
	private WGFImageButton customButton4;
	private WGFImageButton customButton5;
	
	protected GameViewController dashboardVC;

	public GameFooterView(Context context, GameViewController dashboardVC) {
		super(context);
		this.dashboardVC = dashboardVC;
		createView(context);
	}

	protected void createView(Context context) {
		customButton1 = new WGFImageButton(context);
		customButton2 = new WGFImageButton(context);
		customButton4 = new WGFImageButton(context);
		
		customButton5 = new WGFImageButton(context);
		// All eight loads share one try, so the first failure skips every load after it. For
		// example, a missing ui_footer_icon2.png leaves customButton4, customButton5 and every
		// pressed image unloaded, yet all four buttons are still added below.
		try {
			customButton1.loadImage("ui_footer_icon1.png", WGFImageButton.State.Normal);
			customButton2.loadImage("ui_footer_icon2.png", WGFImageButton.State.Normal);
			// customButton4 uses the same asset for both states, so pressing it shows no change of
			// image.
			customButton4.loadImage("custom_button3.png", WGFImageButton.State.Normal);
			customButton5.loadImage("ui_footer_icon4.png", WGFImageButton.State.Normal);
		
			customButton1.loadImage("ui_footer_icon1_on.png", WGFImageButton.State.Pressed);
			customButton2.loadImage("ui_footer_icon2_on.png", WGFImageButton.State.Pressed);
			customButton4.loadImage("custom_button3.png", WGFImageButton.State.Pressed);
			customButton5.loadImage("ui_footer_icon4_on.png", WGFImageButton.State.Pressed);
		} catch (WGFImageButton.UnsupportedStateException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		setCustomEventHandlers();
		addView(customButton1);
		addView(customButton2);
		addView(customButton4);
		addView(customButton5);
		
		loadBackgroundImage("footer_base.png");
	}

	public void layoutSubviews() {
		int tmpHeight = ScreenUtils.getStatusBarHeight();
		final int height = 800 - tmpHeight - 70;	// TODO: 70はフッターの高さ
		// In layout units each button is 90 by 50. The x positions 0, 95, 295 and 390 leave a
		// 5-unit gap between neighbours and a wider gap from 185 to 295 between the second and
		// third.
		HashMap<String, WGFViewRect> LAYOUT_RECTS = new HashMap<String, WGFViewRect>() {{
			put(KEY_CUSTOM1, new WGFViewRect(0, 0, 90, 50));
			put(KEY_CUSTOM2, new WGFViewRect(95, 0, 90, 50));
			put(KEY_CUSTOM4, new WGFViewRect(295, 0, 90, 50));
			put(KEY_CUSTOM5, new WGFViewRect(390, 0, 90, 50));
		}};

		HashMap<String, WGFViewRect> rects = ScreenUtils.convertRectsToScreenSize(LAYOUT_RECTS);

		customButton1.setLayoutParams(rects.get(KEY_CUSTOM1).getLayoutParams());
		customButton2.setLayoutParams(rects.get(KEY_CUSTOM2).getLayoutParams());
		customButton4.setLayoutParams(rects.get(KEY_CUSTOM4).getLayoutParams());
		customButton5.setLayoutParams(rects.get(KEY_CUSTOM5).getLayoutParams());
	}

	/**
	 * Buttons map in order to URL indexes 0 to 3, so customButton4 uses index 2. The URL is read
	 * from AppConfig on each click, not when the listener is set.
	 */
	private void setCustomEventHandlers() {
		customButton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dashboardVC.loadURL(AppConfig.getCustomButtonURL(0));
			}
		});

		customButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dashboardVC.loadURL(AppConfig.getCustomButtonURL(1));
			}
		});

		customButton4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dashboardVC.loadURL(AppConfig.getCustomButtonURL(2));
			}
		});

		customButton5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dashboardVC.loadURL(AppConfig.getCustomButtonURL(3));
			}
		});
	}
	
	public void loadBackgroundImage(String imageName) {
		try {
			// Assets are read from sphybrid/us/images/. If the file cannot be opened or the stream
			// fails to close, the IOException is printed and the previous background stays.
			InputStream is = getContext().getResources().getAssets().open("sphybrid/us/images/" + imageName);
			BitmapDrawable bitmapDrawable = new BitmapDrawable(BitmapFactory.decodeStream(is));
			is.close();
			setBackgroundDrawable(bitmapDrawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
