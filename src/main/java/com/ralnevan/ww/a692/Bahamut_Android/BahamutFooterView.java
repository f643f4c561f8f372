/*
 * A footer bar of image buttons over a background image, placed in an absolute layout. Five
 * buttons load URLs from AppConfig at indexes 0 to 4 through the GameViewController. Long-pressing
 * the second or third button opens the quest or battle dialog, tapping the menu button opens the
 * menu dialog, and long-pressing the menu button hides the header and footer. Each of these three
 * buttons has a "close" twin stacked in the same place: while its dialog is open the twin shows
 * and the button hides, and the dialog's dismiss listener swaps them back and hides the
 * controller's overlay view. backImage's visibility serves as the shown or hidden state checked by
 * animationShow and animationHide, and layoutSubviews must run to give the children their
 * positions.
 */
package com.ralnevan.ww.a692.Bahamut_Android;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.ralnevan.ww.a692.Bahamut_Android.utils.ScreenUtils;
import com.ralnevan.ww.a692.Bahamut_Android.widgets.WGFAbsoluteLayout;
import com.ralnevan.ww.a692.Bahamut_Android.widgets.WGFImageButton;
import com.ralnevan.ww.a692.Bahamut_Android.widgets.WGFViewRect;
import com.ralnevan.ww.a692.Bahamut_Android.widgets.WGFWebView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class BahamutFooterView extends WGFAbsoluteLayout
{
   public class AnimationViewListener
        implements Animation.AnimationListener
    {
       public AnimationViewListener()
       {
           super();
       }
        public void onAnimationStart(Animation animation)
        {
        }
        public void onAnimationEnd(Animation animation)
        {
        }
        public void onAnimationRepeat(Animation animation)
        {
        }
    }

    private static final int MENU_DIALOG_ID = 0;
    private static String TAG = "BahamutFooterView";
    /**
     * Keys into the rect map built in layoutSubviews; each close twin reuses the key of the button
     * it covers.
     */
    private static String KEY_MENU = "menuButton";
    private static String KEY_CUSTOM1 = "customButton1";
    private static String KEY_CUSTOM2 = "customButton2";
    private static String KEY_CUSTOM3 = "customButton3";
    private static String KEY_CUSTOM4 = "customButton4";
    private static String KEY_CUSTOM5 = "customButton5";
    private static String KEY_DIALOG_MENU = "dialog_menu";
    private static String KEY_BACKIMAGE = "backimage";
    private WGFWebView menuView;
    private WGFImageButton menuButton;
    /**
     * Shows the close image in menuButton's place while the menu dialog is open.
     */
    private WGFImageButton _menuButton;
    private WGFImageButton customButton1;
    private WGFImageButton _customButton2;
    private WGFImageButton customButton2;
    private WGFImageButton _customButton3;
    private WGFImageButton customButton3;
    private WGFImageButton customButton4;
    private WGFImageButton customButton5;
    private Context menuContext;
    private BahamutMenuDialog menuDialog;
    /**
     * Kept so that reloadMenuDialog can give the replacement dialog the same listener.
     */
    private DialogInterface.OnDismissListener menuDismissListener;
    private BahamutBattleMenuDialog battleMenuDialog;
    private BahamutQuestMenuDialog questMenuDialog;
	private ImageView backImage;
    private WebGameFrameworkActivity activity;
    private GameViewController dashboardVC;

    /**
     * The context must be a WebGameFrameworkActivity or the cast throws. dashboardVC is assigned
     * first because createView passes it to the three dialogs.
     */
    public BahamutFooterView(Context context, GameViewController pdashboardVC)
    {
        super(context);
        dashboardVC =  pdashboardVC;
        createView(context, (WebGameFrameworkActivity)context);
    }
    
    public void menuDialogLoad(){
    	menuDialog.loadWebView();
    }

    /**
     * One try block covers every image load, so the first failure skips all the loads after it and
     * leaves those buttons without images. _menuButton gets only a normal-state image.
     */
    protected void createView(Context context, WebGameFrameworkActivity ac)
    {
        menuContext = context;
        activity = ac;
        customButton1 = new WGFImageButton(context);
        customButton2 = new WGFImageButton(context);
        _customButton2 = new WGFImageButton(context);
        customButton3 = new WGFImageButton(context);
        _customButton3 = new WGFImageButton(context);
        customButton4 = new WGFImageButton(context);
        customButton5 = new WGFImageButton(context);
        menuButton = new WGFImageButton(context);
        _menuButton = new WGFImageButton(context);
        battleMenuDialog = new BahamutBattleMenuDialog(context, dashboardVC, activity);
        questMenuDialog = new BahamutQuestMenuDialog(context, dashboardVC, activity);
        menuDialog = new BahamutMenuDialog(menuContext, dashboardVC, ac);
		backImage = new ImageView(context);
        try
        {
            customButton1.loadImage("btn_mypage.png", WGFImageButton.State.Normal);
            customButton1.loadImage("btn_mypage_off.png", WGFImageButton.State.Pressed);
            customButton2.loadImage("btn_quest.png", WGFImageButton.State.Normal);
            customButton2.loadImage("btn_quest_off.png", WGFImageButton.State.Pressed);
            _customButton2.loadImage("btn_quest_close.png",  WGFImageButton.State.Normal);
            _customButton2.loadImage("btn_quest_close.png",  WGFImageButton.State.Pressed);
            customButton3.loadImage("btn_battle.png", WGFImageButton.State.Normal);
            customButton3.loadImage("btn_battle_off.png", WGFImageButton.State.Pressed);
            _customButton3.loadImage("btn_battle_close.png",  WGFImageButton.State.Normal);
            _customButton3.loadImage("btn_battle_close.png",  WGFImageButton.State.Pressed);
            customButton4.loadImage("btn_enhance.png", WGFImageButton.State.Normal);
            customButton4.loadImage("btn_enhance_off.png", WGFImageButton.State.Pressed);
            customButton5.loadImage("btn_evolve.png", WGFImageButton.State.Normal);
            customButton5.loadImage("btn_evolve_off.png", WGFImageButton.State.Pressed);
            menuButton.loadImage("btn_menu.png", WGFImageButton.State.Normal);
            menuButton.loadImage("btn_menu_off.png", WGFImageButton.State.Pressed);
            _menuButton.loadImage("btn_close.png",  WGFImageButton.State.Normal);
        }
        catch(WGFImageButton.UnsupportedStateException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
        	e.printStackTrace();
        }
        setCustomEventHandlers();
		// Later children are drawn on top: backImage goes first so it sits behind everything, and
		// each twin is added before its button so the button covers it. menuButton is added last
		// and also brought to the front.
		addView(backImage);
        addView(customButton1);
        addView(_customButton2);
        addView(_customButton3);
        addView(customButton2);
        addView(customButton3);
        addView(customButton4);
        addView(customButton5);
        addView(_menuButton);
        addView(menuButton);
        menuButton.bringToFront();
        // Everything starts hidden, and animationShow only runs while backImage is INVISIBLE.
        customButton1.setVisibility(View.INVISIBLE);
        customButton2.setVisibility(View.INVISIBLE);
        customButton3.setVisibility(View.INVISIBLE);
        _customButton2.setVisibility(View.INVISIBLE);
		_customButton3.setVisibility(View.INVISIBLE);
        customButton4.setVisibility(View.INVISIBLE);
        customButton5.setVisibility(View.INVISIBLE);
        menuButton.setVisibility(View.INVISIBLE);
		_menuButton.setVisibility(View.INVISIBLE);
		backImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the reference rects, runs them through ScreenUtils.convertRectsToScreenSize and
     * applies them as layout params. The first value grows by 78 for each custom button, from 0 to
     * 312, and the menu's is 392.
     */
    public void layoutSubviews()
    {
			// The double-brace initializer builds a new anonymous HashMap subclass on each call,
			// so the map is rebuilt every time.
			HashMap<String, WGFViewRect> LAYOUT_RECTS = new HashMap<String, WGFViewRect>()
				{{
					put(KEY_CUSTOM1, new WGFViewRect( 0 , 51, 80, 100   ));
					put(KEY_CUSTOM2, new WGFViewRect( 78 , 51, 80, 100  ));
					put(KEY_CUSTOM3, new WGFViewRect( 156 , 51, 80, 100 ));
					put(KEY_CUSTOM4, new WGFViewRect( 234 , 51, 80, 100 ));
					put(KEY_CUSTOM5, new WGFViewRect( 312 , 51, 80, 100 ));
					put(KEY_MENU,    new WGFViewRect( 392, 51, 88, 100   ));
					put(KEY_BACKIMAGE, new WGFViewRect( 0, 55, 480, 96   ));
				}};
			HashMap<String, WGFViewRect> rects = ScreenUtils.convertRectsToScreenSize(LAYOUT_RECTS);
			customButton1.setLayoutParams(rects.get(KEY_CUSTOM1).getLayoutParams());
			customButton2.setLayoutParams(rects.get(KEY_CUSTOM2).getLayoutParams());
			customButton3.setLayoutParams(rects.get(KEY_CUSTOM3).getLayoutParams());
			_customButton2.setLayoutParams(rects.get(KEY_CUSTOM2).getLayoutParams());
			_customButton3.setLayoutParams(rects.get(KEY_CUSTOM3).getLayoutParams());
			customButton4.setLayoutParams(rects.get(KEY_CUSTOM4).getLayoutParams());
			customButton5.setLayoutParams(rects.get(KEY_CUSTOM5).getLayoutParams());
			menuButton.setLayoutParams(rects.get(KEY_MENU).getLayoutParams());
			_menuButton.setLayoutParams(rects.get(KEY_MENU).getLayoutParams());
			backImage.setLayoutParams(rects.get(KEY_BACKIMAGE).getLayoutParams());
    }

    public void onAnimationEnd(Animation animation)
    {
    }
      
    /**
     * Runs only from the hidden state. TranslateAnimation(0, 0, 60, 0) starts each view 60 px
     * below its place and slides it up over 2000 ms. One animation object is shared by all nine
     * buttons, and its start callback calls visibleShow, so everything is made visible as the
     * slide begins.
     */
    public void animationShow()
    {
    	TranslateAnimation translate = new TranslateAnimation(0.0F, 0.0F, 60.0F, 0.0F);
        translate.setDuration(2000L);
		if(backImage.getVisibility() == View.INVISIBLE)
		{
			Animation.AnimationListener listen = 
				new Animation.AnimationListener()
				{
					public void onAnimationEnd(Animation animation)
					{
					}
					public void onAnimationStart(Animation animation)
					{
						BahamutFooterView.this.visibleShow();
					}
					public void onAnimationRepeat(Animation animation)
					{
					}
				};
			translate.setAnimationListener(listen);
			customButton1.startAnimation(translate);
			_customButton2.startAnimation(translate);
			_customButton3.startAnimation(translate);
			customButton2.startAnimation(translate);
			customButton3.startAnimation(translate);
			customButton4.startAnimation(translate);
			customButton5.startAnimation(translate);
			_menuButton.startAnimation(translate);
			menuButton.startAnimation(translate);

			// The background gets its own animation with the same values and no listener.
			TranslateAnimation translateBack = new TranslateAnimation(0.0F, 0.0F, 60.0F, 0.0F);
			translateBack.setDuration(2000L);
			backImage.startAnimation(translateBack);
		}
    }

	/**
	 * Sets the shown state at once, even if a dialog is open: originals and background visible,
	 * close twins hidden.
	 */
	public void visibleShow()
	{
		customButton1.setVisibility(View.VISIBLE);
		customButton2.setVisibility(View.VISIBLE);
		customButton3.setVisibility(View.VISIBLE);
		_customButton2.setVisibility(View.INVISIBLE);
		_customButton3.setVisibility(View.INVISIBLE);
		customButton4.setVisibility(View.VISIBLE);
		customButton5.setVisibility(View.VISIBLE);
		menuButton.setVisibility(View.VISIBLE);
		_menuButton.setVisibility(View.INVISIBLE);
		backImage.setVisibility(View.VISIBLE);
	}
  
    /**
     * Runs only from the shown state and slides everything down 60 px over 1000 ms. The views stay
     * visible during the slide and are hidden in the buttons' end callback. backImage stays
     * VISIBLE until then, so a second call during the slide starts it again.
     */
    public void animationHide()
    {
		if(backImage.getVisibility() == View.VISIBLE)
		{
			TranslateAnimation translate = new TranslateAnimation(0.0F, 0.0F, 0.0F, 60.0F);
			translate.setDuration(1000L);
			Animation.AnimationListener listen = 
				new Animation.AnimationListener()
				{
					public void onAnimationEnd(Animation animation)
					{
						customButton1.setVisibility(View.INVISIBLE);
						_customButton2.setVisibility(View.INVISIBLE);
						_customButton3.setVisibility(View.INVISIBLE);
						customButton2.setVisibility(View.INVISIBLE);
						customButton3.setVisibility(View.INVISIBLE);
						customButton4.setVisibility(View.INVISIBLE);
						customButton5.setVisibility(View.INVISIBLE);
						_menuButton.setVisibility(View.INVISIBLE);
						menuButton.setVisibility(View.INVISIBLE);
						backImage.setVisibility(View.INVISIBLE);
					}
					public void onAnimationStart(Animation animation)
					{
					}
					public void onAnimationRepeat(Animation animation)
					{
					}
				};
			translate.setAnimationListener(listen);
			customButton1.startAnimation(translate);
			customButton2.startAnimation(translate);
			customButton3.startAnimation(translate);
			_customButton2.startAnimation(translate);
			_customButton3.startAnimation(translate);
			customButton4.startAnimation(translate);
			customButton5.startAnimation(translate);
			menuButton.startAnimation(translate);
			_menuButton.startAnimation(translate);

			// This animation has no listener; backImage is hidden by the buttons' end callback.
			TranslateAnimation translateBack = new TranslateAnimation(0.0F, 0.0F, 0.0F, 60.0F);
			translateBack.setDuration(1000L);
			backImage.startAnimation(translateBack);
		}
    }

	/**
	 * Sets the hidden state with no animation, after which animationShow will run again.
	 */
	public void visibleHide()
    {
		customButton1.setVisibility(View.INVISIBLE);
		_customButton2.setVisibility(View.INVISIBLE);
		_customButton3.setVisibility(View.INVISIBLE);
		customButton2.setVisibility(View.INVISIBLE);
		customButton3.setVisibility(View.INVISIBLE);
		customButton4.setVisibility(View.INVISIBLE);
		customButton5.setVisibility(View.INVISIBLE);
		_menuButton.setVisibility(View.INVISIBLE);
		menuButton.setVisibility(View.INVISIBLE);
		backImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Called once from createView, after the dialogs exist, because the listeners refer to them.
     */
    private void setCustomEventHandlers()
    {
        customButton1.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dashboardVC.loadURL(AppConfig.getCustomButtonURL(0));
            }
        });
        customButton2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dashboardVC.loadURL(AppConfig.getCustomButtonURL(1));
            }
        });
        // Returning true consumes the long press, so the plain click that would load URL index 1
        // does not also fire.
        customButton2.setOnLongClickListener(new View.OnLongClickListener()
		{
			public boolean onLongClick (View v)
			{
				// The check stops a second long press from showing the dialog again while it is
				// already open.
				if(questMenuDialog.isShowing()  == false)
				{
					_customButton2.setVisibility(View.VISIBLE);
					customButton2.setVisibility(View.INVISIBLE);
					// The controller's sub-menu overlay stays visible while the dialog is open;
					// the dismiss listener hides it again.
					dashboardVC.getHideSubMenuView().setVisibility(View.VISIBLE);
					questMenuDialog.show();
				}
				return true;
			}
		});
        customButton3.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dashboardVC.loadURL(AppConfig.getCustomButtonURL(2));
            }
        });
        customButton3.setOnLongClickListener(new View.OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
				if(battleMenuDialog.isShowing()  == false)
				{
					_customButton3.setVisibility(View.VISIBLE);
					customButton3.setVisibility(View.INVISIBLE);
					dashboardVC.getHideSubMenuView().setVisibility(View.VISIBLE);
					battleMenuDialog.show();
				}
				return true;
			}
		});
        customButton4.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dashboardVC.loadURL(AppConfig.getCustomButtonURL(3));
            }
        });
        customButton5.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dashboardVC.loadURL(AppConfig.getCustomButtonURL(4));
            }
        });
        menuButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if(menuDialog.isShowing()  == false)
				{
					_menuButton.setVisibility(View.VISIBLE);
					menuButton.setVisibility(View.INVISIBLE);
					dashboardVC.getHideView().setVisibility(View.VISIBLE);
					// The web view is loaded again before every show.
					menuDialogLoad();
					menuDialog.show();
				}
            }
        });
		menuButton.setOnLongClickListener(new View.OnLongClickListener()
		{
			public boolean onLongClick(View v) 
			{
				// Long-pressing the menu button hides both header and footer through the
				// controller.
				dashboardVC.hideHeaderFooter();
				return true;
			}

		});
        battleMenuDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            public void onDismiss(DialogInterface dialog)
            {
                customButton3.setVisibility(View.VISIBLE);
				_customButton3.setVisibility(View.INVISIBLE);
				dashboardVC.getHideSubMenuView().setVisibility(View.INVISIBLE);
				// Only the battle dialog's dismiss saves the music pause state, storing
				// BGMPlayer.isBtnPause() through BahamutSharedPreferences.
				BahamutSharedPreferences.setIsMusicPause(activity, BGMPlayer.isBtnPause());
            }
        });
        questMenuDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            public void onDismiss(DialogInterface dialog)
            {
                customButton2.setVisibility(View.VISIBLE);
				_customButton2.setVisibility(View.INVISIBLE);
				dashboardVC.getHideSubMenuView().setVisibility(View.INVISIBLE);
				
            }
        });
		// The assignment inside the call keeps the listener for reloadMenuDialog. On dismiss it
		// stops the dialog's timer, restores the menu button and hides the controller's hide view.
		menuDialog.setOnDismissListener(menuDismissListener = new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface dialog)
			{
				menuDialog.stopTimer();
				menuButton.setVisibility(View.VISIBLE);
				_menuButton.setVisibility(View.INVISIBLE);
				dashboardVC.getHideView().setVisibility(View.INVISIBLE);
				
			}
		});
    }

    public void setEnterButtonEnabled(boolean flag)
    {
    }
    public void loadBackgroundImage(String path)
    {
		try
		{
			// The path is relative to the asset folder sphybrid/us/images/. If an IOException
			// occurs, it is printed and backImage keeps its previous background.
			InputStream is = getContext().getResources().getAssets().open("sphybrid/us/images/"+path);
			BitmapDrawable bitmapDrawable = new BitmapDrawable(BitmapFactory.decodeStream(is));
			is.close();
			backImage.setBackgroundDrawable(bitmapDrawable);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * The dialog is replaced by a fresh instance whose web view starts loading right away. It
     * gets the same dismiss listener as the first one.
     */
    public void reloadMenuDialog()
    {
    	// If the old dialog is showing, this dismiss runs menuDismissListener on it, which stops
    	// its timer and restores the menu button.
    	menuDialog.dismiss();
        menuDialog = new BahamutMenuDialog(menuContext, dashboardVC, activity);
        menuDialog.setOnDismissListener(menuDismissListener);
        menuDialog.loadWebView();
    }
    
    public void preLoadMenuDialog()
    {
    	// Showing once makes the dialog create its window and content. The dismiss that follows
    	// runs menuDismissListener, so menuButton is set visible and the hide view invisible as a
    	// side effect.
    	menuDialog.show();
    	menuDialog.dismiss();
    }
}
