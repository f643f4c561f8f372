/*
 * Builds a header bar in an absolute layout: six image buttons and one community image, each wired
 * to an action on the game controller or its web view, with a vertical slide to show or hide the
 * bar. The constructor stores the controller and calls createView, which loads the images,
 * attaches the listeners, adds the views and leaves the buttons hidden. layoutSubviews places the
 * views. The visibility of mbgaButton acts as the shared flag for whether the bar is showing. Two
 * back buttons share one rect, and visibleShow and showBack pick between them from the web view's
 * canGoBack.
 */
package com.ralnevan.ww.a692.Bahamut_Android;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.ralnevan.ww.a692.Bahamut_Android.utils.ScreenUtils;
import com.ralnevan.ww.a692.Bahamut_Android.widgets.WGFAbsoluteLayout;
import com.ralnevan.ww.a692.Bahamut_Android.widgets.WGFImageButton;
import com.ralnevan.ww.a692.Bahamut_Android.widgets.WGFImageButton.State;
import com.ralnevan.ww.a692.Bahamut_Android.widgets.WGFImageButton.UnsupportedStateException;
import com.ralnevan.ww.a692.Bahamut_Android.widgets.WGFViewRect;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class BahamutHeaderView extends WGFAbsoluteLayout {
	private static String TAG = BahamutHeaderView.class.getSimpleName();
	private WGFImageButton homeButton;
	private WGFImageButton backButton;
	private WGFImageButton backButton_;
	private WGFImageButton nextButton;
	private WGFImageButton mbgaButton;
	private WGFImageButton gachaButton;
	private ImageView communityButton;
	private static String KEY_MBGA = "mbga";
	private static String KEY_BACK = "back";
	private static String KEY_HOME = "home";
	private static String KEY_NEXT = "next";
	private static String KEY_GACHA = "gacha";
	private static String KEY_COMMUNITY = "community";

	private GameViewController dashboardVC;

	/**
	 * The controller is stored before createView runs, but the click listeners read it through
	 * dashboardVC() only when a click happens.
	 */
	public BahamutHeaderView(Context context, GameViewController dashboardVC) {
		super(context);
		this.dashboardVC = dashboardVC;
		createView(context);
	}

	/**
	 * Each WGFImageButton gets one image per state, Normal and Pressed; backButton_ gets the same
	 * image for both states and is given no click listener in setOnClickListener.
	 */
	protected void createView(final Context context) {
		mbgaButton = new WGFImageButton(context);
		backButton = new WGFImageButton(context);
		backButton_ = new WGFImageButton(context);
		nextButton = new WGFImageButton(context);
		homeButton = new WGFImageButton(context);
		gachaButton = new WGFImageButton(context);
		communityButton = new ImageView(context);
		// A failure in any load jumps to the catch, so the remaining loads and the community image
		// are skipped, but the method goes on and the views are still added.
		try {
			mbgaButton.loadImage("btn_mobagemark.png", State.Normal);
			mbgaButton.loadImage("btn_mobagemark.png", State.Pressed);
			backButton.loadImage("btn_back.png", State.Normal);
			backButton.loadImage("btn_back_off.png", State.Pressed);
			backButton_.loadImage("btn_back.png" , State.Normal);
			backButton_.loadImage("btn_back.png", State.Pressed);
			homeButton.loadImage("btn_home.png", State.Normal);
			homeButton.loadImage("btn_home_off.png", State.Pressed);
			nextButton.loadImage("btn_next.png", State.Normal);
			nextButton.loadImage("btn_next_off.png", State.Pressed);
			gachaButton.loadImage("btn_cardpack.png", State.Normal);
			gachaButton.loadImage("btn_cardpack_off.png", State.Pressed);

			// The stream is closed only after the bitmap has been decoded from it; if open throws,
			// communityButton keeps no drawable.
			InputStream is = getContext().getResources().getAssets().open(
					"ralnevan/us/images/ralnevan_community_basic.png");
			communityButton
					.setImageDrawable(new BitmapDrawable(BitmapFactory
							.decodeStream(is)));
			is.close();

		} catch (UnsupportedStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Listeners are attached before the views are added, so each view already reacts to clicks
		// once it is on screen.
		setOnClickListener();

		addView(mbgaButton);
		addView(backButton);
		addView(backButton_);
		addView(nextButton);
		addView(homeButton);
		addView(gachaButton);
		addView(communityButton);

		// INVISIBLE rather than GONE keeps the views in the layout. animationShow tests mbgaButton
		// for INVISIBLE to decide whether to run.
		mbgaButton.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.INVISIBLE);
		backButton_.setVisibility(View.INVISIBLE);
		nextButton.setVisibility(View.INVISIBLE);
		homeButton.setVisibility(View.INVISIBLE);
		gachaButton.setVisibility(View.INVISIBLE);
		// Unlike the buttons, the community image starts out visible, so it shows while the rest
		// of the bar is hidden.
		communityButton.setVisibility(View.VISIBLE);

	}

	/**
	 * Slides every button from 120 px above its place down to its place over 1000 ms. The guard
	 * tests mbgaButton, which shows whichever back button shows, so a bar already shown stays.
	 */
	public void animationShow(){
		TranslateAnimation translate = new TranslateAnimation(0.0f, 0.0f,-120.0f,0.0f); 
		translate.setDuration(1000);
		if(mbgaButton.getVisibility() == View.INVISIBLE){
			AnimationListener listen = new AnimationListener(){
				@Override
				public void onAnimationEnd(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationStart(Animation arg0) {
					// Visibility changes as the slide begins, so the views are drawn while they
					// move; visibleShow sets fixed states, so running it more than once gives the
					// same result.
					visibleShow();
				}
			};
			// One animation object and one listener are shared by all seven views, so every view
			// moves with the same timing.
			translate.setAnimationListener(listen);
			mbgaButton.startAnimation(translate);
			backButton.startAnimation(translate);
			backButton_.startAnimation(translate);
			nextButton.startAnimation(translate);
			homeButton.startAnimation(translate);
			gachaButton.startAnimation(translate);
			communityButton.startAnimation(translate);
		}
	}
	
	/**
	 * Shows the bar at once, without sliding. Exactly one back button is made visible: backButton
	 * when the web view has history to go back to, otherwise backButton_ in the same place.
	 */
	public void visibleShow(){
		if ( dashboardVC().getWebView().canGoBack() ) {
			backButton.setVisibility(View.VISIBLE);
			backButton_.setVisibility(View.INVISIBLE);
		} else {
			backButton.setVisibility(View.INVISIBLE);
			backButton_.setVisibility(View.VISIBLE);
		}
		mbgaButton.setVisibility(View.VISIBLE);
		nextButton.setVisibility(View.VISIBLE);
		homeButton.setVisibility(View.VISIBLE);
		gachaButton.setVisibility(View.VISIBLE);
		communityButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Reverse of animationShow: slides up 120 px over 1000 ms. It does nothing unless the bar
	 * (mbgaButton) is VISIBLE, whichever back button shows.
	 */
	public void animationHide(){
		if(mbgaButton.getVisibility() == View.VISIBLE){
			TranslateAnimation translate = new TranslateAnimation(0.0f, 0.0f,0.0f,-120.0f);
			translate.setDuration(1000);
			AnimationListener listen = new AnimationListener(){
				@Override
				public void onAnimationEnd(Animation animation) {
					// The views are hidden only when the slide ends, so they stay drawn while they
					// move up out of view.
					mbgaButton.setVisibility(View.INVISIBLE);
					backButton_.setVisibility(View.INVISIBLE);
					backButton.setVisibility(View.INVISIBLE);
					nextButton.setVisibility(View.INVISIBLE);
					homeButton.setVisibility(View.INVISIBLE);
					gachaButton.setVisibility(View.INVISIBLE);
					communityButton.setVisibility(View.INVISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationStart(Animation arg0) {
				}
			};
			translate.setAnimationListener(listen);
			mbgaButton.startAnimation(translate);
			backButton_.startAnimation(translate);
			backButton.startAnimation(translate);
			nextButton.startAnimation(translate);
			homeButton.startAnimation(translate);
			gachaButton.startAnimation(translate);
			communityButton.startAnimation(translate);
		}
	}

	/**
	 * Hides the bar at once, without sliding, and hides the community image too.
	 */
	public void visibleHide(){
		backButton.setVisibility(View.INVISIBLE);
		backButton_.setVisibility(View.INVISIBLE);
		mbgaButton.setVisibility(View.INVISIBLE);
		nextButton.setVisibility(View.INVISIBLE);
		homeButton.setVisibility(View.INVISIBLE);
		gachaButton.setVisibility(View.INVISIBLE);
		communityButton.setVisibility(View.INVISIBLE);
	}
	/**
	 * Each listener calls dashboardVC() at click time, so it acts on the controller's current web
	 * view.
	 */
	private void setOnClickListener() {
		mbgaButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The ralnevan mark navigates the web view back, the same as backButton.
				dashboardVC().getWebView().goBack();
			}
		});
		
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dashboardVC().getWebView().goBack();
			}
		});

		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dashboardVC().getWebView().goForward();
			}
		});

		homeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dashboardVC().loadGameTop();
			}
		});

		gachaButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dashboardVC.loadURL(AppConfig.getGameGacha());
			}
		});
		
		communityButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dashboardVC().openCommunityUI();
			}
		});
	}

	public GameViewController dashboardVC() {
		return dashboardVC;
	}
	
	/**
	 * Swaps the back buttons only when the visible one no longer matches canGoBack. If both are
	 * invisible, because the bar is hidden, neither branch matches and the bar stays hidden.
	 */
	public void showBack() {
		if ( backButton_.getVisibility() == View.VISIBLE && dashboardVC().getWebView().canGoBack() ) {
			backButton.setVisibility(View.VISIBLE);
			backButton_.setVisibility(View.INVISIBLE);
		} else if ( backButton.getVisibility() == View.VISIBLE && !dashboardVC().getWebView().canGoBack() ) {
			backButton.setVisibility(View.INVISIBLE);
			backButton_.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The map is rebuilt on every call. ScreenUtils converts its design-unit rects to screen sizes
	 * before they become layout params.
	 */
	public void layoutSubviews() {
		// setframe
		HashMap<String,WGFViewRect> LAYOUT_RECTS = new HashMap<String,WGFViewRect>() {
			{
				// Rects run left to right along the top edge: mbga is 0 to 90, back is 90 to 195,
				// home starts at 195, next at 284 and gacha at 389. The 50 by 50 community rect at
				// (10, 14) lies inside mbga's 90 by 90 area.
				put(KEY_MBGA, new WGFViewRect(0, 0, 90, 90));
				put(KEY_BACK, new WGFViewRect(90, 0, 105, 90));
				put(KEY_HOME, new WGFViewRect(195, 0, 90, 90));
				put(KEY_NEXT, new WGFViewRect(284, 0, 105, 90));
				put(KEY_GACHA, new WGFViewRect(389, 0, 90, 90));
				put(KEY_COMMUNITY, new WGFViewRect(10, 14, 50, 50));
			}
		};

		HashMap<String,WGFViewRect> rects = ScreenUtils.convertRectsToScreenSize(LAYOUT_RECTS);
		mbgaButton.setLayoutParams(rects.get(KEY_MBGA).getLayoutParams());
		// Both back buttons take the KEY_BACK rect, so whichever one is visible appears in the
		// same place.
		backButton_.setLayoutParams(rects.get(KEY_BACK).getLayoutParams());
		backButton.setLayoutParams(rects.get(KEY_BACK).getLayoutParams());
		nextButton.setLayoutParams(rects.get(KEY_NEXT).getLayoutParams());
		homeButton.setLayoutParams(rects.get(KEY_HOME).getLayoutParams());
		gachaButton.setLayoutParams(rects.get(KEY_GACHA).getLayoutParams());
		communityButton.setLayoutParams(rects.get(KEY_COMMUNITY).getLayoutParams());
	}
}
