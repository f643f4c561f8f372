/*
 * Builds an HMAC-SHA1-signed Authorization header value with OAuth-style gauth_ parameters.
 * initialize must run first, because getInstance returns null until then; it stores the consumer
 * key and secret once. createAuthorizationHeader makes a nonce from an MD5 of random text and
 * builds a base string from the URL path and that nonce. It then signs the base string with the
 * consumer secret and writes all parameters into one header string. The last base string stays in
 * a field so callers can read it afterward.
 */
package com.ralnevan.ww.a692.Bahamut_Android.utils;

import android.os.Build;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * G-Auth Client Library
 * 
 */
public class GAuth {
	private static final String TAG = "GAuth";
	/**
	 * Only the first initialize call creates the instance; later calls with other keys are
	 * ignored.
	 */
	private static GAuth _singleton = null;
	private String gauth_consumer_key = "";
	private String gauth_consumer_secret = "";
	private String gauth_token = "";
	private String gauth_token_secret = "";
	/**
	 * Fixed values written verbatim into every header as quoted parameters; gauth_prefix opens the
	 * header.
	 */
	private String gauth_callback = "oob";
	private String gauth_signature_method = "HMAC-SHA1";
	private String gauth_version = "0.1";
	private String gauth_prefix = "GAuth ";
	/**
	 * Only createBaseString adds this as the sid parameter; the base string from
	 * createBaseStringV2 doesn't include it.
	 */
	private String session_id="";
	private SecureRandom random = null;
	/**
	 * Holds the base string from the latest createAuthorizationHeader call; each call on the
	 * singleton overwrites it.
	 */
	private String base_string = "";

	public String getBase_string() {
		return base_string;
	}

	public void setBase_string(String base_string) {
		this.base_string = base_string;
	}

	private GAuth(String gameAuthKey, String gameAuthSecret) {
		this.gauth_consumer_key = gameAuthKey;
		this.gauth_consumer_secret = gameAuthSecret;
		random = new SecureRandom();
	}
	
	public static void initialize(String gameAuthKey, String gameAuthSecret) {
		if(_singleton == null){
			_singleton = new GAuth(gameAuthKey, gameAuthSecret);
		}
	}
	
	public static GAuth getInstance(){
		return _singleton;
	}
	
	public void setSessionId(String session_id) {
		this.session_id = session_id;
	}

	public String getSessionId(){
		return session_id;
	}
	
	/**
	 * The result is the prefix followed by comma-separated name="value" pairs in a fixed order,
	 * ending with the signature, e.g. GAuth gauth_callback="oob",...,gauth_signature="...". The
	 * timestamp appears in the header but is not part of the signed base string.
	 */
	public String createAuthorizationHeader(String httpMethod, String strUrl,
			Map<String, String> HTTPHeaders) {
		
		StringBuilder buffer = new StringBuilder();		
		buffer.append(gauth_prefix);
		String nonce = nextMD5SessionId();
		String timestamp = getTimestamp();
		
		// Cleared first, so if building the base string throws, the signature covers an empty
		// string rather than the previous request's base string.
		base_string = "";
		try {
			setBase_string(createBaseStringV2(strUrl, nonce));
			Log.v(TAG, base_string);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		String gauth_signature = "android2.1";
		// Only API levels above 7 compute the HMAC; at 7 or below, the signature field holds the
		// fixed text android2.1.
		if (Build.VERSION.SDK_INT > 7){
			gauth_signature  = createSignature(base_string);
		}
		buffer.append("gauth_callback=\"" + gauth_callback + "\",");
		buffer.append("gauth_consumer_key=\"" + gauth_consumer_key + "\",");
		buffer.append("gauth_nonce=\"" + nonce + "\",");
		buffer.append("gauth_signature_method=\"" + gauth_signature_method
				+ "\",");
		buffer.append("gauth_timestamp=\"" + timestamp + "\",");
		buffer.append("gauth_token=\"" + gauth_token + "\",");
		buffer.append("gauth_version=\"" + gauth_version + "\",");
		buffer.append("gauth_signature=\"" + gauth_signature + "\"");
		return buffer.toString();
	}

	/**
	 * URLEncoder also escapes slashes, so /a b~ becomes %2Fa%20b~.
	 */
	private String GAuthURLEncode(String str)
			throws UnsupportedEncodingException {
		// URL-encode, then keep ~ unescaped and encode spaces as %20
		return URLEncoder.encode(str, "UTF-8").replace("%7E", "~")
				.replace("+", "%20");
	}

	/**
	 * Joins the upper-cased method, the encoded path and the encoded, key-sorted parameter list
	 * with &. For GET it first adds the URL's query pairs with decoded values; a pair with no = or
	 * more than one = gets an empty value.
	 */
	private String createBaseString(String method, String strUrl, String nonce)
			throws UnsupportedEncodingException, MalformedURLException {
		StringBuilder buffer = new StringBuilder();
		TreeMap<String, String> GAuthQueryStringParam = new TreeMap<String, String>();
		String path = "";

		if (strUrl.startsWith("http")) {
			URL url = new URL(strUrl);
			path = url.getPath();
			if (method.toUpperCase().equals("GET")) {
				String queryString = url.getQuery();
				if (queryString != null){
					Log.v(TAG,queryString);
					for (String q : queryString.split("&")) {					
						String[] queries = q.split("=");

						if (queries.length == 2) {
							GAuthQueryStringParam.put(queries[0], URLDecoder
									.decode(queries[1], "UTF-8"));
						} else {
							GAuthQueryStringParam.put(queries[0], "");
						}
					}
				}
			}
		}
		buffer.append(method.toUpperCase() + "&" + GAuthURLEncode(path) + "&");
		// The sid and gauth_ entries are put after the query pairs, so they replace any query
		// parameter with the same name.
		GAuthQueryStringParam.put("sid", this.session_id);
		GAuthQueryStringParam.put("gauth_callback", gauth_callback);
		GAuthQueryStringParam.put("gauth_consumer_key", gauth_consumer_key);
		GAuthQueryStringParam.put("gauth_nonce", nonce);
		GAuthQueryStringParam.put("gauth_signature_method",
				gauth_signature_method);
		GAuthQueryStringParam.put("gauth_token", gauth_token);
		GAuthQueryStringParam.put("gauth_version", gauth_version);

		StringBuilder SortedParamBuffer = new StringBuilder();

		// TreeMap iterates keys in ascending string order, which sorts the list; values are joined
		// unencoded and the whole list is encoded once.
		for (String key : GAuthQueryStringParam.keySet()) {
			if (SortedParamBuffer.length() != 0)
				SortedParamBuffer.append("&");
			SortedParamBuffer.append(key + "=" + GAuthQueryStringParam.get(key));
		}

		buffer.append(GAuthURLEncode(SortedParamBuffer.toString()));
		return buffer.toString();
	}

	private String createBaseStringV2(String strUrl, String nonce)
			throws UnsupportedEncodingException, MalformedURLException {
		StringBuilder buffer = new StringBuilder();
		TreeMap<String, String> GAuthQueryStringParam = new TreeMap<String, String>();
		String path = "";

		// A URL that doesn't start with http keeps an empty path, so the base string begins with
		// &.
		if (strUrl.startsWith("http")) {
			URL url = new URL(strUrl);
			path = url.getPath();
		}
		buffer.append(GAuthURLEncode(path) + "&");
		GAuthQueryStringParam.put("gauth_nonce", nonce);

		StringBuilder SortedParamBuffer = new StringBuilder();

		for (String key : GAuthQueryStringParam.keySet()) {
			if (SortedParamBuffer.length() != 0)
				SortedParamBuffer.append("&");
			SortedParamBuffer.append(key + "=" + GAuthQueryStringParam.get(key));
		}

		buffer.append(GAuthURLEncode(SortedParamBuffer.toString()));
		return buffer.toString();
	}

	private String createSignature(String source) {

		// The HMAC key is the consumer secret followed by &, with no token secret after it.
		String token_secret = gauth_consumer_secret + "&";
		// NO_WRAP keeps the Base64 on one line for the header; + is then percent-encoded, while /
		// and = are left as they are.
		return Base64.encodeToString(hmacSHA1(token_secret, source), Base64.NO_WRAP).replace("+", "%2B");
	}

	private String getTimestamp() {
		Date currentDate = new Date();
		// Seconds since the epoch: milliseconds divided by 1000, with the remainder dropped.
		Long timestampLong = currentDate.getTime() / 1000;
		String timestamp = timestampLong.toString();
		return timestamp;
	}

	private String nextSessionId() {
		// A 130-bit random number written in base 32, at most 26 characters.
		return new BigInteger(130, random).toString(32);
	}

	private String nextMD5SessionId() {
		StringBuffer hexString = new StringBuffer();
		byte[] defaultBytes = nextSessionId().getBytes();
		MessageDigest algorithm;
		try {
			algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			algorithm.update(defaultBytes);
			byte messageDigest[] = algorithm.digest();
			for (int i = 0; i < messageDigest.length; i++) {
				// toHexString doesn't zero-pad, so a byte below 16 yields one digit and the nonce
				// is 16 to 32 characters long.
				hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
			}
		} catch (NoSuchAlgorithmException nsae) {
			nsae.printStackTrace();
		}
		return hexString.toString();
	}

	/**
	 * Both key and message bytes use the platform default charset; any failure returns null.
	 */
	private byte[] hmacSHA1(String secret, String ciphertext) {
		try {

			Mac mac = Mac.getInstance("HmacSHA1");

			SecretKeySpec secretSpec = new SecretKeySpec(secret.getBytes(),
					"HmacSHA1");

			mac.init(secretSpec);

			return mac.doFinal(ciphertext.getBytes());

		} catch (Exception e) {
			;
		}
		return null;
	}

}
