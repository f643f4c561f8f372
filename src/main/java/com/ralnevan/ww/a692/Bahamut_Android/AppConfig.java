package com.ralnevan.ww.a692.Bahamut_Android;

import android.app.Activity;
import android.content.res.Resources;

import com.ralnevan.global.android.ServerMode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppConfig
{
    private static String TAG = "ApaConfig";
    // an app id containing this text has not been configured yet
    private static String APPKEY_PLACE_HOLDER = "Place Your";


    /**
     * Keys for the string entries in sConfigMap; GAME_SERVER is filled only when init finds
     * production mode.
     */
    public enum ConfigKey
    {
        APPID,
        CONSUMER_KEY,
        CONSUMER_SECRET,
        SERVER_TYPE,
        REGION,
        GAME_SERVER,
        GACHA_URL,
        LOGOUT_API_PATH,
        AUTHORIZE_API_PATH,
        SESSION_API_PATH,
        TOP_PAGE_PATH,
        CREATE_TRANSACTION_API_PATH,
        CLOSE_TRANSACTION_API_PATH,
        HTML_ERROR_PATH,
        HTML_TUTORIAL_ERROR_PATH
    }


    /**
     * Index into the connectServerUrls array, parsed from the connectServerType string; 0 also
     * forces sandbox mode in getServerType.
     */
    public static int nServer;
    /**
     * Populated only by init; every map-based getter depends on it.
     */
    private static Map<ConfigKey, String> sConfigMap;
    private static boolean footerVisible;
    private static String[] customButtonURLs;
    private static String[] menuButtonURLs;
    private static String[] battleMenuButtonURLs;
    private static String[] questMenuButtonURLs;
    private static String[] serverURLs;

    /**
     * Private, so the class is used only through its static members.
     */
    private AppConfig()
    {}

    public static boolean hasAppConfigured(Activity activity)
    {
        boolean hasConfigured = false;
        String appID = activity.getResources().getString(R.string.appId);
        // Any app id still containing the placeholder text counts as unconfigured; for example
        // "Place Your App ID" gives false.
        if (appID.indexOf(APPKEY_PLACE_HOLDER) == -1)
        {
            hasConfigured = true;
        }
        return hasConfigured;
    }

    public static void init(Activity activity)
    {
        try
        {
            // parseInt throws NumberFormatException for non-numeric text, which is not a
            // Resources.NotFoundException and so escapes the catch below.
            nServer = Integer.parseInt(activity.getResources().getString(R.string.connectServerType));
            sConfigMap = new HashMap<ConfigKey, String>();
            sConfigMap.put(ConfigKey.APPID, activity.getResources().getString(R.string.appId));
            sConfigMap.put(ConfigKey.SERVER_TYPE, activity.getResources().getString(R.string.serverType));
            sConfigMap.put(ConfigKey.REGION, activity.getResources().getString(R.string.region));
            sConfigMap.put(ConfigKey.CONSUMER_KEY, activity.getResources().getString(R.string.consumerKey));
            sConfigMap.put(ConfigKey.CONSUMER_SECRET, activity.getResources().getString(R.string.consumerSecret));
            sConfigMap.put(ConfigKey.AUTHORIZE_API_PATH, activity.getResources().getString(R.string.authorizeAPIPath));
            sConfigMap.put(ConfigKey.SESSION_API_PATH, activity.getResources().getString(R.string.sessionAPIPath));
            sConfigMap.put(ConfigKey.TOP_PAGE_PATH, activity.getResources().getString(R.string.topPagePath));
            sConfigMap.put(ConfigKey.CREATE_TRANSACTION_API_PATH, activity.getResources().getString(R.string.createTransactionAPIAPath));
            sConfigMap.put(ConfigKey.CLOSE_TRANSACTION_API_PATH, activity.getResources().getString(R.string.closeTransactionAPIPath));
            sConfigMap.put(ConfigKey.GACHA_URL, activity.getResources().getString(R.string.gachaUrl));
            sConfigMap.put(ConfigKey.HTML_ERROR_PATH, activity.getResources().getString(R.string.htmlErrorPath));
            sConfigMap.put(ConfigKey.HTML_TUTORIAL_ERROR_PATH, activity.getResources().getString(R.string.htmlErrorTutrialPath));
            sConfigMap.put(ConfigKey.LOGOUT_API_PATH, activity.getResources().getString(R.string.logoutAPIPath));
            footerVisible = activity.getResources().getBoolean(R.bool.footerVisible);
            customButtonURLs = activity.getResources().getStringArray(R.array.customButtonURLs);
            menuButtonURLs = activity.getResources().getStringArray(R.array.menuButtonURLs);
            battleMenuButtonURLs = activity.getResources().getStringArray(R.array.battleMenuButtonURLs);
            questMenuButtonURLs = activity.getResources().getStringArray(R.array.questMenuButtonURLs);
            serverURLs = activity.getResources().getStringArray(R.array.connectServerUrls);

            // Runs after SERVER_TYPE and serverURLs are set because getServerType reads both; in
            // production the host is the first URL whatever nServer holds.
            if (getServerType() == ServerMode.PRODUCTION)
                sConfigMap.put(ConfigKey.GAME_SERVER, serverURLs[0]);

        } catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
            // A missing resource finishes the activity; fields assigned before the failing lookup
            // keep their new values and the rest keep their old ones.
            activity.finish();
        }

        Iterator<ConfigKey> it = sConfigMap.keySet().iterator();
        while (it.hasNext())
        {
            ConfigKey key = it.next();
        }
    }

    public static boolean isFooterVisible()
    {
        return footerVisible;
    }

    public static String getStringValue(ConfigKey key)
    {
        return sConfigMap.get(key);
    }

    public static String getAppID()
    {
        return sConfigMap.get(ConfigKey.APPID);
    }

    /**
     * nServer 0 means sandbox regardless of serverType. Otherwise the string is matched exactly
     * and case-sensitively: "staging" gives SANDBOX_STAGING, and any unmatched value gives null.
     */
    public static ServerMode getServerType()
    {
        ServerMode mode = null;
        if (nServer == 0)
            mode = ServerMode.SANDBOX;
        else
        {
            String mode_value = sConfigMap.get(ConfigKey.SERVER_TYPE);
            if (mode_value.equals("sandbox"))
            {
                mode = ServerMode.SANDBOX;
            } else if (mode_value.equals("production"))
            {
                mode = ServerMode.PRODUCTION;
            } else if (mode_value.equals("staging"))
            {
                mode = ServerMode.SANDBOX_STAGING;
            }
        }
        return mode;
    }

    public static String getConsumerKey()
    {
        String key = sConfigMap.get(ConfigKey.CONSUMER_KEY);
        return key;
    }

    public static String getConsumerSecret()
    {
        String key = sConfigMap.get(ConfigKey.CONSUMER_SECRET);
        return key;
    }

    public static String getGameServer()
    {
        String url;
        // Outside production the host is serverURLs[nServer]; with nServer 2 and a three-entry
        // array that is the last entry.
        if (getServerType() != ServerMode.PRODUCTION)
            url = serverURLs[nServer];
        else
            url = sConfigMap.get(ConfigKey.GAME_SERVER);
        return url;
    }

    public static String getGameTopURL()
    {
        String url = "http://" + getGameServer() + sConfigMap.get(ConfigKey.TOP_PAGE_PATH);
        return url;
    }

    public static String getGameGacha()
    {
        String url = "http://" + getGameServer() + sConfigMap.get(ConfigKey.GACHA_URL);
        return url;
    }

    public static String getRequestTokenURL()
    {
        String url = "http://" + getGameServer() + sConfigMap.get(ConfigKey.AUTHORIZE_API_PATH);
        return url;
    }

    public static String getCreateSessionURL()
    {
        String url = "http://" + getGameServer() + sConfigMap.get(ConfigKey.SESSION_API_PATH);
        return url;
    }

    public static String getCreateTransactionURL()
    {
        String url = "http://" + getGameServer() + sConfigMap.get(ConfigKey.CREATE_TRANSACTION_API_PATH);
        return url;
    }

    public static String getCloseTransactionURL()
    {
        String url = "http://" + getGameServer() + sConfigMap.get(ConfigKey.CLOSE_TRANSACTION_API_PATH);
        return url;
    }


    /**
     * The declared exception is unchecked; an out-of-range nServer surfaces as
     * ArrayIndexOutOfBoundsException, a subclass of it.
     */
    public static String getGameServerURL() throws IndexOutOfBoundsException
    {
        String url = "http://" + getGameServer();
        return url;
    }

    public static String getCustomButtonURL(int contentID) throws IndexOutOfBoundsException
    {
        // contentID is a zero-based index straight into the resource array.
        String url = "http://" + getGameServer() + customButtonURLs[contentID];
        return url;
    }

    public static String getLogoutURL()
    {
        String url = "http://" + getGameServer() + sConfigMap.get(ConfigKey.LOGOUT_API_PATH);
        return url;
    }
    
    public static String getMenuButtonURL(int contentID) throws IndexOutOfBoundsException
    {
        String url = "http://" + getGameServer() + menuButtonURLs[contentID];
        return url;
    }

    public static String getBattleMenuButtonURL(int contentID) throws IndexOutOfBoundsException
    {
        String url = "http://" + getGameServer() + battleMenuButtonURLs[contentID];
        return url;
    }

    public static String getQuestMenuButtonURL(int contentID) throws IndexOutOfBoundsException
    {
        String url = "http://" + getGameServer() + questMenuButtonURLs[contentID];
        return url;
    }

    public static String getHtmlErrorPath()
    {
        String path = "file:///" + sConfigMap.get(ConfigKey.HTML_ERROR_PATH);
        return path;
    }
    
    public static String getHtmlErrorTutrialPath()
    {
        String path = "file:///" + sConfigMap.get(ConfigKey.HTML_TUTORIAL_ERROR_PATH);
        return path;
    }

}
