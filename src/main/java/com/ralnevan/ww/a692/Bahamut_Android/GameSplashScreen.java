/*
 * Shows a splash layout over an activity's content and can add an image scaled to the screen
 * width, plus show or hide a progress area inside that layout. The constructor inflates and
 * attaches the layout at once. loadViewByDrawable and the progress methods then work on that
 * inflated view.
 */
package com.ralnevan.ww.a692.Bahamut_Android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class GameSplashScreen {
	private Activity activity;
	private View baseView;
	private ImageView imgView;

	private Bitmap imageNew;
	private BitmapDrawable imageNewTmp;

	public GameSplashScreen(Activity activity, int inflateId) {
		this.activity = activity;
		loadView(inflateId);
	}

	private void loadView(int inflateId) {
		// Called only from the constructor, baseView is always null here, so the layout gets
		// attached. The other branch inflates a fresh copy without attaching it.
		if(baseView == null) {
			baseView = activity.getLayoutInflater().inflate(inflateId, null);
			activity.addContentView(baseView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		} else {
			baseView = activity.getLayoutInflater().inflate(inflateId, null);
		}
	}

	public void loadViewByDrawable(Drawable image) {
		// Nothing is shown for a null image or when isReautholized is true. The activity must be a
		// WebGameFrameworkActivity and the image a BitmapDrawable, or the casts throw
		// ClassCastException.
		if (image != null && !((WebGameFrameworkActivity)activity).isReautholized()) {

			imageNewTmp = (BitmapDrawable) image;
			float imgW = imageNewTmp.getIntrinsicWidth();
			float imgH = imageNewTmp.getIntrinsicHeight();

			DisplayMetrics metric = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
			float windowW = metric.widthPixels;

			int resultW;
			int resultH;
			// scale the image to the display width; widthPixels is already in pixels. For example,
			// 320x480 on a 480-pixel screen gives 480x720.
			float ratio = windowW / imgW;
			resultW = (int) Math.ceil(ratio * imgW);
			resultH = (int) Math.ceil(ratio * imgH);

			Bitmap origin = imageNewTmp.getBitmap();
			imageNew = Bitmap.createScaledBitmap(origin, resultW, resultH, false);
			// The source bitmap is recycled, so the drawable passed in cannot be drawn afterwards.
			// At the same size the scaled bitmap is the source itself, which is kept.
			if (imageNew != origin) {
				origin.recycle();
			}
			imageNewTmp = null;

			// CENTER draws the bitmap unscaled, which suits a bitmap already sized to the width.
			// The layout root must be a RelativeLayout for the add below.
			imgView = new ImageView(activity);
			imgView.setScaleType(ImageView.ScaleType.CENTER);
			imgView.setImageDrawable(new BitmapDrawable(imageNew));
			((RelativeLayout) baseView).addView(imgView);
		}
	}

	public void showProgressView() {
		// The id is looked up by name at runtime, so the layout must contain a view named
		// BootProgressArea, or prgsView is null and setVisibility throws.
		int prgsAreaId = activity.getResources().getIdentifier("BootProgressArea", "id", activity.getPackageName());
		View prgsView = baseView.findViewById(prgsAreaId);
		prgsView.setVisibility(View.VISIBLE);
	}

	public void hideProgressView() {
		int prgsAreaId = activity.getResources().getIdentifier("BootProgressArea", "id", activity.getPackageName());
		View prgsView = baseView.findViewById(prgsAreaId);
		prgsView.setVisibility(View.INVISIBLE);
	}
}
