/*
 * Creates a game login session in two HTTP steps and reports the outcome to a caller's callback.
 * createSession posts the given parameters, with an Authorization header from GAuth, to the
 * request-token URL. It then passes the returned oauth_token to Auth.authorizeToken, and on
 * success sendVerifier posts the verifier, the token and a set of device, build and locale
 * attributes to the create-session URL. Both steps share one AsyncHttpClient with a persistent
 * cookie store, the state field and one delayed timeout task, which shows an exit dialog only
 * while state is AUTHORIZING or SENDING_VERIFIER. On a successful reply the client's cookies are
 * copied into the WebView cookie manager and the server's session id is stored in GAuth.
 */
package com.ralnevan.ww.a692.Bahamut_Android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Auth;
import com.ralnevan.ww.a692.Bahamut_Android.utils.GAuth;
import com.ralnevan.ww.a692.Bahamut_Android.utils.Log;

import java.io.IOException;
import java.net.ConnectException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginSessionHandler {

    private static String TAG = "LoginSessionHandler";
    /**
     * Timeout for each of the two steps, in milliseconds (30 s); each step arms it again with its
     * own Handler.
     */
    private static int NETWORK_TIMEOUT_MSEC = 30000;

    /**
     * Shared by both steps; a header added with addHeader stays on every later request until it is
     * overwritten, which is why both replies of step one reset Authorization.
     */
    private AsyncHttpClient client;
    private WebGameFrameworkActivity activity;
    /**
     * Backed by the activity's persistent storage and attached to the client, so cookies set by
     * server replies are kept; syncCookiesWithWebview copies them into the WebView.
     */
    private PersistentCookieStore cookieStore;
    /**
     * Set to AUTHORIZING by createSession and SENDING_VERIFIER by sendVerifier; only
     * cancelRequests puts it back to NONE.
     */
    private ConnectionState state;
    /**
     * The response handler of the request in flight. The HTTP client keeps only a weak reference
     * to it, so without this one its reply could be lost.
     */
    private AsyncHttpResponseHandler pendingResponse;
	/**
	 * Sent as lifetimeName in place of the value "0".
	 */
	public static String DEFAULT_LIFETIME_NAME = "99999";

    /**
     * Receives the result of createSession: onSuccess only after the create-session reply reports
     * success, onError when either step fails or a reply cannot be parsed.
     */
    public static interface OnCreateSessionComplete {
        public void onSuccess();
        public void onError(WGFError baseError);
    }

    /**
     * Which step of createSession is in flight; the timeout task acts only on the two non-NONE
     * values.
     */
    public static enum ConnectionState {
        NONE,
        AUTHORIZING,
        SENDING_VERIFIER
    }

    /**
     * Leaves activity, client, cookieStore and state unset, so cancelRequests and createSession
     * need the other constructor.
     */
    public LoginSessionHandler() {
        Log.e(TAG, "Start");
    }

    /**
     * State starts at NONE, so a timeout task that runs before any request begins does nothing.
     */
    public LoginSessionHandler(WebGameFrameworkActivity activity) {
        this.activity = activity;
        this.client = new AsyncHttpClient();
        this.cookieStore = new PersistentCookieStore(activity);
        this.client.setCookieStore(this.cookieStore);
        this.state = ConnectionState.NONE;
    }

    /**
     * Cancels the client's requests tied to the activity context (true allows running ones to be
     * interrupted), and resets state so a timeout task that is still scheduled shows no dialog.
     */
    public void cancelRequests() {
        client.cancelRequests(activity, true);
        this.state = ConnectionState.NONE;
    }

    public PersistentCookieStore getCookieStore() {
        return this.cookieStore;
    }

    /**
     * Posted NETWORK_TIMEOUT_MSEC ahead by each step and removed when that step's reply arrives.
     * If it runs while a step is in flight, it cancels requests and shows a non-cancelable dialog
     * whose only button finishes the activity; the caller's callback is not called on this path.
     */
    private final Runnable checkNetworkTimeoutTask = new Runnable() {
        public void run() {
            if (state == ConnectionState.AUTHORIZING || state == ConnectionState.SENDING_VERIFIER) {
                client.cancelRequests(activity, true);
                new AlertDialog.Builder(activity).setMessage("Unable to connect to service. Please check your network connection settings.")
                    .setCancelable(false).setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            activity.finish();
                        }
                    }).show();
            }
        }
    };

    /**
     * Step one. The Handler is bound to the calling thread, so that thread needs a Looper.
     * paramMap may be null, in which case the body is empty and the same null map is given to
     * GAuth.
     */
    public void createSession(Map<String, String> paramMap, final OnCreateSessionComplete onComplete) {
        final Handler handler = new Handler();
        handler.postDelayed(checkNetworkTimeoutTask, NETWORK_TIMEOUT_MSEC);
        this.state = ConnectionState.AUTHORIZING;

        RequestParams params;
        if (paramMap != null) {
            params = new RequestParams(paramMap);
        } else {
            params = new RequestParams();
        }
        Log.v(TAG, "Postbody" + params.toString());
        // Copies any sid cookie the WebView holds for the game top URL into GAuth before the
        // header is built.
        setSessionId();
        // The header is built from the same method, URL and paramMap as the post below, so
        // changing one without the others makes them differ.
        final String gauthHeader = GAuth.getInstance().createAuthorizationHeader("POST", AppConfig.getRequestTokenURL(), paramMap);
        this.client.addHeader("Authorization", gauthHeader);
        this.client.post(AppConfig.getRequestTokenURL(), params, pendingResponse = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Log.d(LoginSessionHandler.TAG, "request token success");
                // Overwrites the header with an empty value so the create-session post does not
                // carry step one's Authorization.
                client.addHeader("Authorization", "");
                handler.removeCallbacks(checkNetworkTimeoutTask);
                try {
                    final JSONObject obj = new JSONObject(response);
                    // optString does not throw on a missing key, so only unparsable JSON reaches
                    // the catch below.
                    final String token = obj.optString("oauth_token");
                    Auth.authorizeToken(token, new Auth.IAuthorizeTokenCallback() {
                        @Override
                        public void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, String verifier) {
                            // Any status other than success is reported with the library error
                            // wrapped in a WGFError.
                            switch (status) {
                            case success: {
                                Log.i(TAG, "authorizeToken Success");
                                sendVerifier(verifier, token, onComplete);
                                break;
                            }
                            default: {
                                Log.e(TAG, "authorizeToken Error:" + error.toString());
                                onComplete.onError(new WGFError(error));
                                break;
                            }
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    onComplete.onError(new WGFError(500, "failed to get access token"));
                }
            }

            @Override
            public void onFailure(Throwable error, String response) {
                client.addHeader("Authorization", "");
                handler.removeCallbacks(checkNetworkTimeoutTask);
                // Every transport failure maps to code 500 and only the message differs.
                // ConnectException is tested first because it is itself an IOException.
                int code = 500;
                String message = "";
                if (error instanceof ConnectException) {
                    message = "game server is unavailable temporary";
                } else if (error instanceof IOException) {
                    message = "network connection is unavailable";
                } else {
                    message = "unknown error occured";
                }
                onComplete.onError(new WGFError(code, message));
            }
        });
    }

    /**
     * Maps null to an empty string and anything else through String.valueOf, e.g. a null Build
     * field is sent as "".
     */
    private String objectToString(Object value){
    	String str = "";
    	if(value!=null){
    		str = String.valueOf(value);
    	}
    	return str;
    }
    @SuppressLint("NewApi")
	private void sendVerifier(String verifier, String token, final OnCreateSessionComplete onComplete) {
        final Handler handler = new Handler();
        handler.postDelayed(checkNetworkTimeoutTask, NETWORK_TIMEOUT_MSEC);
        this.state = ConnectionState.SENDING_VERIFIER;
        String sdkVersion = Ralnevan.getInstance().getSDKVersion();
        TelephonyManager teleman = (TelephonyManager)activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Chooses the id in this order: the telephony device id, then the Wi-Fi MAC, then
        // Build.DEVICE. For example, with no telephony id and an empty MAC it becomes
        // Build.DEVICE.
        String strAndroidId = teleman.getDeviceId();
        WifiManager manager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = manager.getConnectionInfo();
        String macAddress = wifiInfo.getMacAddress();

		if (strAndroidId == null || strAndroidId.equals("")) {
			if (macAddress == null || macAddress.equals("")) {
            	strAndroidId = Build.DEVICE;
			} else {
            	strAndroidId = macAddress;
			}
		}
        String deviceID = "";
        try {
            // MD5 hash of the chosen id; if the algorithm is missing, deviceID stays empty and the
            // post still goes ahead.
            deviceID = MD5.crypt(strAndroidId);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.put("verifier", verifier);
        params.put("oauth_token", token);
        params.put("device_id", deviceID);
        params.put("device_nohash_id", strAndroidId);
        params.put("platform_os", "android");
        params.put("device_name", Build.DEVICE);
        params.put("sdk_version", sdkVersion);
        params.put("client_type", "native-android");
        params.put("app_version", activity.getGameViewController().getWebViewClient().getVersion());
        params.put("platform_os_version", Build.VERSION.RELEASE);
        // Uses the MAC when present, otherwise the id chosen above. For example, a null MAC and an
        // id of "0" give "99999".
        String lifetimeName =  (macAddress == null || macAddress.equals(""))?strAndroidId:macAddress;
		if ("0".equals(lifetimeName)) {
			lifetimeName = DEFAULT_LIFETIME_NAME;
		}
        
        params.put("lifetimeName", lifetimeName);
        
        // An exception anywhere in this block stops adding the remaining fields, but the post
        // below is still sent with the fields added so far.
        try{
        	Context applicationContext = activity.getApplicationContext();
        	SensorManager sm  = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        	List<Sensor> sensors = sm.getSensorList(Sensor.TYPE_ALL);
        	String strsensor = "";
        	// Sensor names are joined with no separator.
        	for(Sensor sensor : sensors){
        		strsensor += objectToString(sensor.getName());
        	}
        	params.put("sensor", objectToString(strsensor));
        	
        	  final String product = android.os.Build.PRODUCT;
              params.put("product", objectToString(product));
              
              final String user = android.os.Build.USER;
              params.put("user", objectToString(user));
              
              final String tags = android.os.Build.TAGS;
              params.put("tags", objectToString(tags));
              
              final String device = android.os.Build.DEVICE;
              params.put("device", objectToString(device));
              
              final String type = android.os.Build.TYPE;
              params.put("type", objectToString(type));

              final String host = android.os.Build.HOST;
              params.put("host", objectToString(host));
              
              final String manufacturer = android.os.Build.MANUFACTURER;
              
              params.put("manufacturer", objectToString(manufacturer));
              
              final String id = android.os.Build.ID;
              params.put("id", objectToString(id));
              
              final String fingerprint = android.os.Build.FINGERPRINT;
              params.put("fingerprint", objectToString(fingerprint));
              
              final String brand = android.os.Build.BRAND;
              params.put("brand", objectToString(brand));
          
              
              final String board = android.os.Build.BOARD;
              params.put("board", objectToString(board));
              
              final String version_release = android.os.Build.VERSION.RELEASE;
              params.put("version_release",objectToString(version_release));
              
              final String version_incremental = android.os.Build.VERSION.INCREMENTAL;
              params.put("version_incremental", objectToString(version_incremental));
              

              // A failure here skips only uuid, androidId and serialId; the fields after this
              // block are still attempted.
              try{
                  // A new random UUID on each call.
                  final String uuid = java.util.UUID.randomUUID().toString();
                  params.put("uuid", objectToString(uuid));
                  
              final String androidId = android.provider.Settings.Secure.getString(activity.getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
              params.put("androidId", objectToString(androidId));
              
              // Above API level 9 this sends Build.SERIAL; otherwise it sends the API level number
              // itself as serialId.
              if (android.os.Build.VERSION.SDK_INT > 9) {				
                  final String serialId = android.os.Build.SERIAL;
                  params.put("serialId", objectToString(serialId));
              }else{
            	  int serialId = android.os.Build.VERSION.SDK_INT;  
            	  params.put("serialId", objectToString(serialId));
              }    
             
              
              } catch (Exception e) {
              }
              
              
         //user agent
              final String useragent = new android.webkit.WebView(activity).getSettings().getUserAgentString();
              // The user agent is read from the settings of a newly built WebView.
              params.put("useragent", objectToString(useragent));
              
      	//locale
          params.put("country", Locale.getDefault().getCountry());
      	
      	//mac address
      	params.put("mac_address", macAddress);
      	
      	//time zone
      	params.put("time_zone", TimeZone.getDefault().getID());

        }catch (Exception ex) {
        	//ignore
        }
        
        // Sent without step one's Authorization value, which the step-one reply replaced with an
        // empty one.
        client.post(AppConfig.getCreateSessionURL(), params, pendingResponse = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                handler.removeCallbacks(checkNetworkTimeoutTask);
                try {
                    JSONObject obj = new JSONObject(response);
                    boolean success = obj.optBoolean("success");
                    if (success) {
                        // Cookies go to the WebView before the session id is stored and before
                        // onSuccess, so the WebView already has them when the caller continues.
                        syncCookiesWithWebview();
                        // session_id is required: obj.get throws JSONException when it is absent,
                        // and that is reported through onError.
                        setSessionId((String)obj.get("session_id"));
                        if (obj.has("menu_version")) {
                            // menu_version is optional and is applied only when present.
                            activity.setMenuVersion(obj.getInt("menu_version"));
                        }
                        // No user data yet: show the opening movie.
                        if(!obj.getBoolean("has_user_data")) {
                            activity.setIsShowOpeningMovie(true);
                        }
                        // Reached only after session_id and has_user_data were both read. A
                        // missing has_user_data takes the catch path after the cookies and session
                        // id are already stored.
                        onComplete.onSuccess();
                    } else {
                        // A false or missing success flag is reported with the same message as a
                        // parse failure.
                        onComplete.onError(new WGFError(500, "failed to get access token"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onComplete.onError(new WGFError(500, "failed to get access token"));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Same mapping as step one: ConnectException first, then any other IOException,
                // then everything else, always with code 500.
                handler.removeCallbacks(checkNetworkTimeoutTask);
                int code = 500;
                String message = "";
                if (error instanceof ConnectException) {
                    message = "game server is unavailable temporary";
                } else if (error instanceof IOException) {
                    message = "network connection is unavailable";
                } else {
                    message = "unknown error occured";
                }
                onComplete.onError(new WGFError(code, message));
            }
        });
    }

    /**
     * Width of the default display in pixels, returned as a decimal string.
     */
    public static String getSccreenWidth(Activity activity) {
        WindowManager wm = (WindowManager)activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        String screenWidth = String.valueOf(disp.getWidth());
        return screenWidth;
    }

    /**
     * Height of the default display in pixels, returned as a decimal string.
     */
    public static String getSccreenHeight(Activity activity) {
        WindowManager wm = (WindowManager)activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        String screenHeight = String.valueOf(disp.getHeight());
        return screenHeight;
    }

    /**
     * Unlike sendVerifier, only null triggers the fallbacks here: an empty telephony id or MAC is
     * returned as it is, and a fixed string is returned when both are null.
     */
    public static String getDeviceID(Activity activity) {
        String telephonyId;
        TelephonyManager tMgr = (TelephonyManager)activity.getSystemService(Activity.TELEPHONY_SERVICE);
        telephonyId = tMgr.getDeviceId();
        if (telephonyId == null) {
            WifiManager wMgr = (WifiManager)activity.getSystemService(Activity.WIFI_SERVICE);
            String wifiId = wMgr.getConnectionInfo().getMacAddress();
            if (wifiId != null) {
                telephonyId = wifiId;
            } else {
                telephonyId = "DEAD-BEEF";
            }
        }
        return telephonyId;
    }

    /**
     * Each cookie becomes a string such as "sid=x; domain=<domain>", with "; expires=<GMT date>"
     * added when it has an expiry, and is set under its own domain. The sync afterwards runs only
     * when there was at least one cookie.
     */
    private void syncCookiesWithWebview() {
        Log.v(TAG, "syncCookiesWithWebview");
        // Copy cookie from cookieStore to webview 
        List<Cookie> cookies = this.getCookieStore().getCookies();
        if (!cookies.isEmpty()) {
            for (int i = 0; i < cookies.size(); i++) {
                Cookie cookie = cookies.get(i);
                String cookieString = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
                Date expiryDate = cookie.getExpiryDate();
                if (expiryDate != null) {
                    cookieString += "; expires=" + expiryDate.toGMTString();
                }
                Log.v(TAG, "cookie: " + cookie.getName() + "; domain=" + cookie.getDomain());
                CookieManager.getInstance().setCookie(cookie.getDomain(), cookieString);
            }
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Splits the cookie header on ";" and then "=", trims only the name, and stops at the first
     * sid. For example, "a=1; sid=xyz" gives the value "xyz", while a value that itself contains
     * "=" splits into more than two parts and is skipped.
     */
    private void setSessionId() {
        String cookies = CookieManager.getInstance().getCookie(AppConfig.getGameTopURL());
        if (cookies != null) {
            String[] cookie = cookies.split(";");
            for(String s: cookie) {
                String[] kv = s.split("=");
                if (kv.length == 2) {
                    if (kv[0].trim().equals("sid")) {
                        GAuth.getInstance().setSessionId(kv[1]);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Stores the session id returned by the create-session reply, replacing any value taken from
     * the WebView cookie.
     */
    private void setSessionId(String sessionId) {
        GAuth.getInstance().setSessionId(sessionId);
    }
}
