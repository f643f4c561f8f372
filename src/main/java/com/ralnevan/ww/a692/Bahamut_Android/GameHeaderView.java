/*
 * Builds a header bar of four image buttons over a vertical gradient. Back and reload act on the
 * GameViewController's WebView, home asks the controller to load the game top, and the logo button
 * only gets images and a position. The constructor creates, wires and adds the buttons, and
 * layoutSubviews must be called afterwards to place them using rects converted by ScreenUtils.
 */
package com.ralnevan.ww.a692.Bahamut_Android;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.ralnevan.ww.a692.Bahamut_Android.utils.ScreenUtils;
import com.ralnevan.ww.a692.Bahamut_Android.widgets.WGFAbsoluteLayout;
import com.ralnevan.ww.a692.Bahamut_Android.widgets.WGFImageButton;
import com.ralnevan.ww.a692.Bahamut_Android.widgets.WGFViewRect;

import java.io.IOException;
import java.util.HashMap;

public class GameHeaderView extends WGFAbsoluteLayout {
	private static String TAG = "DashboardHeaderView";
	private static String KEY_BACK = "back";
	private static String KEY_RELOAD = "reload";
	private static String KEY_HOME = "home";
	private static String KEY_LOGO = "logo";
	private WGFImageButton backButton, reloadButton, logoButton, homeButton;
	private GameViewController dashboardVC;

	public GameHeaderView(Context context, GameViewController dashboardVC) {
		super(context);
		this.dashboardVC = dashboardVC;
		createView(context);
	}

	protected void createView(Context context) {
		backButton = new WGFImageButton(context);
		reloadButton = new WGFImageButton(context);
		logoButton = new WGFImageButton(context);
		homeButton = new WGFImageButton(context);
		
		// One failed load skips every later one in this try. Images load button by button, so a
		// missing icon-reload.png leaves reload's pressed image, the logo and home all unloaded.
		try {
			backButton.loadImage("icon-back.png", WGFImageButton.State.Normal);
			backButton.loadImage("icon-back_over.png", WGFImageButton.State.Pressed);
			reloadButton.loadImage("icon-reload.png", WGFImageButton.State.Normal);
			reloadButton.loadImage("icon-reload_over.png", WGFImageButton.State.Pressed);
			logoButton.loadImage("icon-ralnevan.png", WGFImageButton.State.Normal);
			logoButton.loadImage("icon-ralnevan_over.png", WGFImageButton.State.Pressed);
			homeButton.loadImage("icon-home.png", WGFImageButton.State.Normal);
			homeButton.loadImage("icon-home_over.png", WGFImageButton.State.Pressed);
		} catch (WGFImageButton.UnsupportedStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		setOnClickListener();
		addView(backButton);
		addView(reloadButton);
		addView(logoButton);
		addView(homeButton);

		applyBackgroundGradient();
	}
	
	/**
	 * Listeners call dashboardVC() at click time, so they use whatever controller the field holds
	 * then. A null controller would throw only when a button is tapped.
	 */
	private void setOnClickListener() {
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dashboardVC().getWebView().goBack();
			}
		});
		reloadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dashboardVC().getWebView().reload();
			}
		});
		homeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dashboardVC().loadGameTop();
			}
		});
	}

	public GameViewController dashboardVC() {
		return this.dashboardVC;
	}

	public void layoutSubviews() {
		// Back, reload and home are 50 by 50 at x 10, 80 and 420. The logo sits at x 180 and is
		// 109 by 60, so it is 10 units taller than the others.
		HashMap<String, WGFViewRect> LAYOUT_RECTS = new HashMap<String, WGFViewRect>() {{
			put(KEY_BACK, new WGFViewRect(10, 0, 50, 50));
			put(KEY_RELOAD, new WGFViewRect(80, 0, 50, 50));
			put(KEY_HOME, new WGFViewRect(420, 0, 50, 50));
			put(KEY_LOGO, new WGFViewRect(180, 0, 109, 60));	// ralnevan_logo
		}};

		HashMap<String, WGFViewRect> rects = ScreenUtils.convertRectsToScreenSize(LAYOUT_RECTS);
		
		backButton.setLayoutParams(rects.get(KEY_BACK).getLayoutParams());
		reloadButton.setLayoutParams(rects.get(KEY_RELOAD).getLayoutParams());
		homeButton.setLayoutParams(rects.get(KEY_HOME).getLayoutParams());
		logoButton.setLayoutParams(rects.get(KEY_LOGO).getLayoutParams());
	}
	
	private void applyBackgroundGradient() {
		// Two opaque colours blend from the top edge to the bottom edge, so the header needs no
		// image asset.
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
				new int[] { 0xFF005BC2, 0xFF002D61 });
		this.setBackgroundDrawable(gradient);
	}
}
