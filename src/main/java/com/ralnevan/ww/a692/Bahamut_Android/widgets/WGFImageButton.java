/*
 * Button whose background is a state list made from up to two asset images: one shown while
 * pressed, one shown otherwise. Each loadImage call decodes one file, stores it in the slot for
 * the given state, and rebuilds the whole background from both slots, so calls can come in either
 * order.
 */
package com.ralnevan.ww.a692.Bahamut_Android.widgets;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageButton;

import java.io.IOException;
import java.io.InputStream;

/**
 * A button drawn from two images of the assets: one normally, one while pressed.
 */
public class WGFImageButton extends ImageButton {

    public enum State {
        Normal,
        Pressed
    }

    public static class UnsupportedStateException extends Exception {
        private static final long serialVersionUID = 1L;

        public UnsupportedStateException(State state) {
            super("unsupported state: " + state);
        }
    }

    private Drawable normal;
    private Drawable pressed;

    public WGFImageButton(Context context) {
        super(context);
    }

    /**
     * Reads sphybrid/us/images/name from the assets as the image of the given state.
     */
    public void loadImage(String name, State state) throws UnsupportedStateException, IOException {
        // The name is relative to the asset folder, e.g. "ok.png" opens sphybrid/us/images/ok.png;
        // a missing file throws IOException before any slot changes.
        InputStream is = getContext().getAssets().open("sphybrid/us/images/" + name);
        Drawable image = new BitmapDrawable(getResources(), BitmapFactory.decodeStream(is));
        is.close();
        switch (state) {
            case Normal:
                normal = image;
                break;
            case Pressed:
                pressed = image;
                break;
            default:
                throw new UnsupportedStateException(state);
        }
        StateListDrawable states = new StateListDrawable();
        // The pressed image goes in first because a state list uses the first state that matches,
        // and the normal image's empty state set matches every state.
        if (pressed != null) {
            states.addState(new int[] {android.R.attr.state_pressed}, pressed);
        }
        if (normal != null) {
            states.addState(new int[] {}, normal);
        }
        // With only the normal image loaded it shows in every state; with only the pressed one,
        // the button shows it only while pressed.
        setBackground(states);
    }
}
