/*
 * Gathers the package name, version name, ANDROID_ID, telephony device id and device model from an
 * Android context. Both entry points write the same static fields. The HashMap form refreshes the
 * fields and copies them into the map. The Context-only form builds a singleton once and formats
 * the fields as a query-style string. Because getInfoString reads the statics, it reflects
 * whichever call last filled them.
 */
package com.ralnevan.ww.a692.Bahamut_Android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.HashMap;

/**
 * 
 * utility class for collecting client information.
 *
 */

public class ClientInfo {
	/**
	 * Created on the first getClientInfoString(Context) call and then kept; its constructor fills
	 * the static fields.
	 */
	private static ClientInfo _singleton = null;
	private static String appid;
	private static String appVersion;
	private static String udid;
	private static String deviceId;
	private static String device;
	
	
	public static String getClientInfoString(Context context){
		if(_singleton == null){
			_singleton = new ClientInfo(context);
		}
		return _singleton.getInfoString();
	}
/**
 * 
 * @param param	Pass in a HashMap to be filled with the client info 
 * @param context
 */	
	public static void getClientInfoString(HashMap<String, String> param, Context context){

		PackageManager manager = context.getPackageManager();
		
		TelephonyManager tManager = (TelephonyManager) context
		.getSystemService(Context.TELEPHONY_SERVICE);

	    appid = context.getPackageName();
	    try {
			// If the package isn't found, appVersion keeps its previous value (null on first use),
			// and the map receives that value.
			appVersion = manager.getPackageInfo(appid, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		deviceId = tManager.getDeviceId();
		device = Build.MODEL;
		
		param.put("appid", appid);
		param.put("appVersion", appVersion);
		param.put("udid", udid);
		param.put("deviceId", deviceId);
		param.put("device", device);
	}

	private ClientInfo(Context context){

		PackageManager manager = context.getPackageManager();
		
		TelephonyManager tManager = (TelephonyManager) context
		.getSystemService(Context.TELEPHONY_SERVICE);

	    appid = context.getPackageName();
	    try {
			appVersion = manager.getPackageInfo(appid, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		deviceId = tManager.getDeviceId();
		device = Build.MODEL;
	}
	
	private String getInfoString(){

		// Joins the five fields in a fixed order as key=value pairs separated by &; a null field
		// appears as the text null.
		String output = "appid="+appid+"&appVersion="+appVersion+"&udid="+udid+"&deviceId="+deviceId+"&device="+device;
		return output;
	}
	
}
