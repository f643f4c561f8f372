/*
 * A quest menu dialog with two buttons, each loading a quest URL from AppConfig by index into the
 * game view and then closing the dialog. onCreate places the button table by giving it a top
 * margin: the display height minus density-scaled heights for the quest area and a footer, with
 * extra changes on tall, wide displays.
 */
package com.ralnevan.ww.a692.Bahamut_Android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * クエスト画の画面ダイアログクラス
 */
public class BahamutQuestMenuDialog extends Dialog implements Button.OnClickListener {

	private GameViewController dashboardVC;
	private WebGameFrameworkActivity activity;

	public BahamutQuestMenuDialog(Context context,
			GameViewController dashboardVC,WebGameFrameworkActivity activity) {
		super(context, R.style.Theme_BottomDialog);
		this.dashboardVC = dashboardVC;
		this.activity = activity;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setCanceledOnTouchOutside(true);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_quest_menu);
	    
	    WindowManager windowManager =	activity.getWindowManager();
	    Display display = windowManager.getDefaultDisplay();
	    
	    // Get Layout Dimension(px)
	    DisplayMetrics dm	=	new DisplayMetrics();
	    display.getMetrics(dm);
	    // densityDpi / 160 gives the scale; at 320 dpi it is 2.0, so QuestHeight = (int)(420 +
	    // 0.5) = 420 and FooterHeight = 140, and on a 1280 px display newTopMargin = 1280 - 560 =
	    // 720. Adding 0.5 before the cast rounds to the nearest pixel.
	    float	density		=	dm.densityDpi / 160.0F;
	    int		QuestHeight		=	(int)(210*density + 0.5F);
	    int 	FooterHeight	=	(int)(70*density + 0.5F);
	    int		newTopMargin	=	display.getHeight() - (QuestHeight+FooterHeight);

	    // Quest Menu size adjust
		if ( ( display.getHeight() >  1200) && ( display.getWidth() >= 800 )) {
			if ( ( display.getHeight() >= 1230) && ( display.getHeight() <= 1250) ) {
				// Special case for displays 1230-1250 px high
				newTopMargin	-=	140;
				findViewById(R.id.TableLayout01).getLayoutParams().height	+=	75;
				findViewById(R.id.TableLayout01).getLayoutParams().width	=	display.getWidth();
			}
			else {
				newTopMargin	-=	40;
			}
			LinearLayout.LayoutParams pL = (LinearLayout.LayoutParams)findViewById(R.id.btn_quest_quest).getLayoutParams();
			// The 150 px side margins are raw pixels and are not scaled by density.
			pL.setMargins(150, 0, 150, 0);
			findViewById(R.id.btn_quest_quest).getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
			
			pL = (LinearLayout.LayoutParams)findViewById(R.id.btn_quest_chapterlist).getLayoutParams();
			pL.setMargins(150, 0, 150, 0);
			findViewById(R.id.btn_quest_chapterlist).getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
		}
		
	    // Top gravity makes the table's top margin count from the top of the window.
	    getWindow().getAttributes().gravity = Gravity.TOP;
	    LinearLayout marginView = (LinearLayout)findViewById(R.id.TableLayout01);
    	LinearLayout.LayoutParams Mp = (LinearLayout.LayoutParams) marginView.getLayoutParams();
    	Mp.setMargins(Mp.leftMargin, newTopMargin, Mp.rightMargin, Mp.bottomMargin);
		
		// set Up Quest Menu Buttons
		findViewById(R.id.btn_quest_quest)
				.setOnClickListener(this);
		findViewById(R.id.btn_quest_chapterlist)
				.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Index 0 is the quest button and index 1 the chapter list button, as
		// AppConfig.getQuestMenuButtonURL takes them.
		case R.id.btn_quest_quest:
			GameViewLoadUrl(0);
			break;
		case R.id.btn_quest_chapterlist:
			GameViewLoadUrl(1);
			break;
		default:
			this.dismiss();
			break;
		}
	}
	
	/**
	 * Logs the URL for the index, loads it in the game view, then closes the dialog.
	 */
	private void GameViewLoadUrl(int nCount){
		
		Log.d("getQuestMenuButtonURL",AppConfig.getQuestMenuButtonURL(nCount));
		
		dashboardVC.loadURL(AppConfig.getQuestMenuButtonURL(nCount));
		BahamutQuestMenuDialog.this.dismiss();
	}
}
