/*
 * A bottom-styled, title-less dialog that offers three battle choices. onCreate sizes and places
 * the menu from the screen's density and height so it sits above a footer, with extra adjustments
 * for screens taller than 1200 px and at least 800 px wide. A tap on any of the three buttons asks
 * AppConfig for the URL at index 0, 1 or 2, hands it to the GameViewController to load, and closes
 * the dialog. A tap outside the dialog cancels it.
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
import android.widget.LinearLayout;

public class BahamutBattleMenuDialog extends Dialog implements View.OnClickListener
{
    private WebGameFrameworkActivity activity;

    /**
     * The controller receives the chosen URLs, and the activity supplies the window manager that
     * onCreate measures the screen with.
     */
    public BahamutBattleMenuDialog(Context context, GameViewController dashboardVC, WebGameFrameworkActivity activity)
    {
        super(context, R.style.Theme_BottomDialog);
        this.dashboardVC = dashboardVC;
        this.activity = activity;
        // The feature must be requested before setContentView in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent background, so only the inflated layout is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(true);
    }

    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_battle_menu);
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
		int densityDpi = displayMetrics.densityDpi;
        // The scale is dots per inch over 160, so 240 dpi gives 1.5; adding 0.5 before the int
        // cast rounds to the nearest pixel, so 260 dp becomes 390 px and 70 dp becomes 105 px.
        float density = densityDpi / 160F;
        float maxdp = 260.0F;
        int footerDp = 70;
        int dialogHeight = (int)(0.5F + maxdp * density);
        int footerHeight = (int)(0.5F + footerDp * density);
        // place the dialog just above the footer
        int popupTopMargin = display.getHeight() - (footerHeight + dialogHeight);
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        // TOP gravity measures popupTopMargin from the top of the window. On an 800 px tall
        // screen at 1.5 it is 800 - 495 = 305. If the screen is shorter than footer plus dialog,
        // the margin goes negative.
        windowParams.gravity = Gravity.TOP;
        
		// Large screens get more lift: heights from 1230 to 1250 move the menu 103 px higher and
		// make the table 40 px taller and as wide as the screen, while other large heights move it
		// 40 px higher. On a 1280 px tall screen at 1.5 the margin is 1280 - 495 - 40 = 745.
		if(display.getHeight() > 1200 && display.getWidth() >=800)
		{
            if(display.getHeight() >= 1230 && display.getHeight() <= 1250)
            {
                popupTopMargin -= 103;
                // The 40 px is added to whatever height the layout file gave the table.
                findViewById(R.id.TableLayout01).getLayoutParams().height += 40;
                findViewById(R.id.TableLayout01).getLayoutParams().width = display.getWidth();
			}
            else
            {
                popupTopMargin -= 40;
			}
			// On large screens the three buttons take their natural height and get a fixed 150 px
			// inset on each side.
			findViewById(R.id.btn_battle_acertaintreasure).getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
			findViewById(R.id.btn_battle_alvlnearyou).getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
			findViewById(R.id.btn_battle_attackedyourecently).getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
			((LinearLayout.LayoutParams)findViewById(R.id.btn_battle_acertaintreasure).getLayoutParams()).setMargins(150, 0, 150, 0);
			((LinearLayout.LayoutParams)findViewById(R.id.btn_battle_alvlnearyou).getLayoutParams()).setMargins(150, 0, 150, 0);
			((LinearLayout.LayoutParams)findViewById(R.id.btn_battle_attackedyourecently).getLayoutParams()).setMargins(150, 0, 150, 0);
		}
		LinearLayout tableLayout = (LinearLayout)findViewById(R.id.TableLayout01);
		LinearLayout.LayoutParams tableParams = (LinearLayout.LayoutParams)tableLayout.getLayoutParams();
		// The position is applied as the table's top margin, with the other three margins kept.
		// The cast requires the table's parent to give it LinearLayout params, or it throws
		// ClassCastException.
		tableParams.setMargins(tableParams.leftMargin, popupTopMargin, tableParams.rightMargin, tableParams.bottomMargin);
        // All three buttons report to onClick below.
        findViewById(R.id.btn_battle_acertaintreasure).setOnClickListener(this);
        findViewById(R.id.btn_battle_alvlnearyou).setOnClickListener(this);
        findViewById(R.id.btn_battle_attackedyourecently).setOnClickListener(this);
    }

    public void onClick(View v)
    {
        // Each known button id maps to its own URL index; any other id only dismisses the dialog.
        int id = v.getId();
        switch (id) {
			case R.id.btn_battle_acertaintreasure : {
				GameViewLoadUrl(0);
				break;
			}
			case R.id.btn_battle_alvlnearyou : {
				GameViewLoadUrl(1);
				break;
			}
			case R.id.btn_battle_attackedyourecently : {
				GameViewLoadUrl(2);
				break;
			}
			default:
				dismiss();
		}
    }

    /**
     * The URL is fetched twice, once for the log and once for loading. The dismiss that follows
     * runs any dismiss listener the owner has set; the footer's listener uses it to restore its
     * battle button.
     */
    private void GameViewLoadUrl(int nCount)
    {
		Log.d("getBattleMenuButtonURL", AppConfig.getBattleMenuButtonURL(nCount));

        dashboardVC.loadURL(AppConfig.getBattleMenuButtonURL(nCount));
		dismiss();
    }

    /**
     * Assigned in the constructor and used only as the target of loadURL.
     */
    private GameViewController dashboardVC;
}
