/* Stand-in for the platform SDK (sign-in, billing and social service), which is not available here: only the members the app calls. */
package com.ralnevan.global.android.bank.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import com.ralnevan.global.android.bank.Balance;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

/** Shows the player's coin balance, as Balance renders it from bank/balance. */
public class BalanceButton extends ImageView {
    private final int textSize;

    public BalanceButton(Context context, int textSize) {
        super(context);
        this.textSize = textSize;
    }

    public void update() {
        Balance.getCurrentBalanceDetails(textSize, new Balance.IGetCurrentBalanceDetailsCallback() {
            public void onResult(SimpleAPIStatus result, Error error, int imageWidth, String currencyName,
                    String currencyIconUrl, String imageUrl) {
                if (result == SimpleAPIStatus.success && imageUrl != null) {
                    byte[] png = Base64.decode(imageUrl.substring(imageUrl.indexOf(',') + 1), Base64.DEFAULT);
                    setImageBitmap(BitmapFactory.decodeByteArray(png, 0, png.length));
                    setContentDescription(currencyName);
                }
            }
        });
    }
}
