/*
 * Fetches the splash image for GameSplashScreen in two steps. doInBackground posts os_type=android
 * to the game top URL plus api/loading and returns the image_uri under body.data in the JSON
 * reply, or an empty string on any failure. onPostExecute then downloads that image on a separate
 * thread. It posts the decoded Drawable back through a Handler, so loadViewByDrawable runs on the
 * UI thread.
 */
package com.ralnevan.ww.a692.Bahamut_Android;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSplashScreen extends AsyncTask<Uri.Builder, Void, String> {
	private Handler imgHandler = null;
	private HttpClient httpclient;
	private String imgeUrl = null;

	private GameSplashScreen gameSplash;

	private Drawable drawable = null;

	public GetSplashScreen(GameSplashScreen gameSplash) {
		this.gameSplash = gameSplash;
	}

	@Override
	protected String doInBackground(Uri.Builder... builder) {
		httpclient = new DefaultHttpClient();

		String gameTopURL = AppConfig.getGameTopURL();
		String requestURLStr = gameTopURL + "api/loading";
		HttpPost postRequest = new HttpPost(requestURLStr);

		String os_type = "android";

		List<NameValuePair> postams = new ArrayList<NameValuePair>();
		postams.add(new BasicNameValuePair("os_type", os_type));

		HttpResponse response = null;

		try {
		    postRequest.setEntity(new UrlEncodedFormEntity(postams, "UTF-8"));
		    response = httpclient.execute(postRequest);


			} catch (UnsupportedEncodingException uee) {
				uee.printStackTrace();
			} catch (ClientProtocolException cpe) {
				cpe.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}

		String returnImgUrl = "";

		if (response != null) {
			int statusCode = response.getStatusLine().getStatusCode();

			// A non-200 status is only logged and the body is still parsed. A reply without
			// body.data.image_uri ends in JSONException and an empty result.
			if (statusCode != HttpStatus.SC_OK) {
				Log.e("error! can't get splash image!!", "error! can't get splash image!!");
			}

			HttpEntity returnParam = response.getEntity();
			if(returnParam != null) {
				try {
				    InputStream instream = returnParam.getContent();

					String resultText = inputStreamToString(instream);
					instream.close();

					JSONObject json = new JSONObject(resultText);
					JSONObject body = json.getJSONObject("body");
					JSONObject data = body.getJSONObject("data");

					returnImgUrl = data.getString("image_uri");
				} catch (IOException ioe) {
					ioe.printStackTrace();
				} catch (JSONException jsone) {
					jsone.printStackTrace();
				}
			}
		}

		// Shutdown comes after the entity has been read, because the content stream is served by
		// the client's connection. It also runs when the request failed.
		httpclient.getConnectionManager().shutdown();
        return returnImgUrl;
	}

	@Override
	protected void onPostExecute(String result) {
		// An empty result still calls loadViewByDrawable, whose null check makes it show nothing.
		if (result == null || result.equals("")) {
			gameSplash.loadViewByDrawable(null);
		} else {
			imgeUrl = result;
			// The Handler is created in onPostExecute, which runs on the UI thread, so runnables
			// posted from the download thread run there.
			imgHandler = new Handler();
			new Thread(new Runnable() {
				public void run() {
					try {
						// image_uri is appended to the game top URL, so it is treated as a path
						// relative to it. If the download throws IOException, the splash screen is
						// never called back.
						URL splashImageUrl = new URL(AppConfig.getGameTopURL() + imgeUrl);
					    InputStream is = splashImageUrl.openStream();
					    drawable = Drawable.createFromStream(is, "");
					    is.close();

					    imgHandler.post(new Runnable() {
							public void run() {
								gameSplash.loadViewByDrawable(drawable);
							}
					    });
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * InputStream → String
     *
     * @param inStream InputStream
     * @return String
     * @throws IOException
	 */
	private String inputStreamToString(InputStream inStream) throws IOException {
		// Bytes are decoded as UTF-8, and every line, including the last, gets a trailing newline.
		// For example, "a", CRLF, "b" becomes "a", newline, "b", newline, which JSONObject parses
		// unchanged.
		BufferedReader br = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));
        StringBuffer strBuf = new StringBuffer();
        String rtnStr = null;
        String tmpStr;
        while ((tmpStr = br.readLine()) != null) {
        	strBuf.append(tmpStr);
        	strBuf.append("\n");
        }

        rtnStr = strBuf.toString();

        return rtnStr;
	}
}
