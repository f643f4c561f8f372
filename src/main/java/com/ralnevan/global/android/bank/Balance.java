/*
 * Fetches the current currency balance with a GET on bank/balance and returns it through
 * callbacks, and can also draw that balance as a PNG image. get builds an HTTP client from the
 * shared RalnevanImpl instance, configures it from the app config, sends the request and parses
 * the JSON reply in an anonymous handler. getCurrentBalanceDetails wraps get. On success, when a
 * positive size and both currency strings are present, it renders the number into a bitmap and
 * returns it as a data URL; otherwise it reports success without an image. Failures on either path
 * reach the caller as an Error.
 */
package com.ralnevan.global.android.bank;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

@PrivateAPI
public class Balance {

    public static final String CURRENCY_NAME = "MobaCoin";
    public static final String BALANCE_MIGHT_BE_UPDATED = "BalanceMightBeUpdated";
    public static final String KEY_BALANCE = "balance";
    
    private static String TAG = "Balance"; 
    
    
    /**
     * Receives the outcome of get; onSuccess runs only when the response carries a success flag
     * set to true.
     */
    public interface IBalanceCallback {
        /**
         * Handler to receive the balance.
         *
         * @param balance
         * @param currencyName
         * @param currencyIconUrl
         */
        public abstract void onSuccess(int balance, String currencyName, String currencyIconUrl);

        /**
         * Handler to receive error.
         *
         * @param error
         */
        public abstract void onError(Error error);
    }

    /**
     * Passes no analytics manager, so the client factory receives a null visit id.
     */
    public static void get(IBalanceCallback callback) {
        get(null, callback);
    }

    /**
     * Retrieves Balance. The balance is returned via the provided
     * IBalanceCallback interface. You must specify an object
     * implementing this interface beforehand.
     *
     * @param callback
     */
    public static void get(IBankAnalyticsManager bankAnalytics, final IBalanceCallback callback) {

        RalnevanImpl instance = RalnevanImpl.getInstance();
        final com.ralnevan.ww.android.network.f httpClient;
        try {
            // The visit id from the analytics manager goes to the client factory when a manager is
            // given, otherwise null.
            httpClient = instance.newClientFactory((bankAnalytics == null) ? null : bankAnalytics.getStorVisitId()).a(2);
        } catch(InvalidCredentialsConfigurationException e) {
            com.ralnevan.global.android.b.c.c(TAG, "Balance.get() exception:", e);
            // Invalid credentials are reported as UNAUTHORIZED synchronously, and the method
            // returns before any request is built or sent.
            callback.onError(new Error(ErrorMap.UNAUTHORIZED));
            return;
        }

        // The client is configured with a value built from two app configuration fields before the
        // request is issued.
        httpClient.a(com.ralnevan.ww.android.network.a.f.f(instance.getAppConfig().f(), instance.getAppConfig().b()));

        HttpRequest request = new HttpRequest();
        request.setMethod("GET");
        request.setPath("bank/balance?os=" + "Android");

        // The first override forwards any error unchanged to the caller; the second parses the
        // JSON body.
        httpClient.a(request, new com.ralnevan.global.android.a.a(httpClient, request) {

            @Override
            public void a(Error error, JSONObject response) {
                callback.onError(error);
            }

            @Override
            public void a(JSONObject response) {
                try {
                    if (response.getBoolean("success")) {
                        // The balance is read as a double and truncated toward zero when cast, so
                        // 12.9 becomes 12.
                        int balance = (int) response.getDouble("balance");
                        String currencyName = response.getString("currency");
                        String currencyIconUrl = response.getString("currency_icon");
                        callback.onSuccess(balance, currencyName, currencyIconUrl);
                    }
                } catch (JSONException e) {
                    com.ralnevan.global.android.b.c.c("RalnevanJsonHttpResponseHandler", e.getMessage(), e);
                    // A missing key or a wrong type in the body reaches the caller as
                    // SERVER_UNEXPECTED_RESPONSE instead of an exception.
                    callback.onError(new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE));
                }
            }
        });
    }
    
    @PrivateAPI
    public interface IGetCurrentBalanceDetailsCallback
    {
        /**
         * imageWidth is the rendered width in pixels, -1 when no image was made and 0 on error;
         * imageUrl is null in both of those cases.
         */
        public abstract void onResult(SimpleAPIStatus result, Error error, int imageWidth, String currencyName, String currencyIconUrl, String imageUrl);
    }
    
    /**
     * size is both the text size and the bitmap height in pixels; zero or less skips rendering.
     */
    public static void getCurrentBalanceDetails(final int size, final IGetCurrentBalanceDetailsCallback callback)
    {
        Balance.get(new IBalanceCallback()
        {
            @Override
            public void onSuccess(int balance, String currencyName, String currencyIconUrl) 
            {
                // Rendering needs a positive height and both currency strings; any one missing
                // falls through to the image-less result.
                if(size > 0 && currencyName != null && currencyIconUrl != null)
                {
                    // Render the balance as a PNG data URL
                    String text = Integer.toString(balance);
                    Paint paint = new Paint();
                    paint.setColor(Color.WHITE);
                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setTextSize(size);
                    // Rounds the measured text width to the nearest pixel: a measured 37.6 gives
                    // (int)(38.1) = 38.
                    int imageWidth = (int)(paint.measureText(text) + 0.5f);
                    final Bitmap bitmap = Bitmap.createBitmap(imageWidth, size, Bitmap.Config.ARGB_8888);
                    final Canvas canvas = new Canvas(bitmap);
                    // The baseline centres the glyphs vertically. With size 40, ascent -30 and
                    // descent 8, the baseline is 40/2 - (-30+8)/2 = 20 + 11 = 31.
                    canvas.drawText(text, 0, bitmap.getHeight()/2 - (paint.ascent() + paint.descent())/2, paint);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value of 100 is ignored.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    // The PNG bytes pass through b.a.a, and the result is appended to a base64 PNG
                    // data-URL prefix.
                    String imageDataUrl = "data:image/png;base64," + com.ralnevan.global.android.b.a.a(out.toByteArray());
                    callback.onResult(SimpleAPIStatus.success, null, imageWidth, currencyName, currencyIconUrl,imageDataUrl);
                }
                else
                {
                    // Still a success, because the balance fetch worked and only the image is
                    // skipped.
                    callback.onResult(SimpleAPIStatus.success, null, -1, currencyName, currencyIconUrl, null);
                }
            }
            
            @Override
            public void onError(Error error) 
            {
                callback.onResult(SimpleAPIStatus.error, error, 0, null, null, null);
            }
        });
    }

}
