/*
 * Two entry modes meet here: execute either asks the game server to create a transaction from
 * item_id and qty, or starts directly from a transaction_id and finishUrl. Both then go through
 * continueTransaction, which hands the transaction to the Debit SDK and, on success, to
 * closeTransaction, which closes it on the server and loads a result page. The activity,
 * callbackId and progress dialog are instance fields set in execute and read by the later
 * asynchronous callbacks, so execute must run before any other step. Errors go through
 * notifyError, which also writes a log entry on the game server.
 */
package com.ralnevan.ww.a692.Bahamut_Android.command;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.StrictMode;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.ralnevan.global.android.bank.Debit;
import com.ralnevan.global.android.bank.Transaction;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.ww.a692.Bahamut_Android.AppConfig;
import com.ralnevan.ww.a692.Bahamut_Android.R;
import com.ralnevan.ww.a692.Bahamut_Android.WGFError;
import com.ralnevan.ww.a692.Bahamut_Android.WebGameFrameworkActivity;
import com.ralnevan.ww.a692.Bahamut_Android.utils.GAuth;
import com.ralnevan.ww.a692.Bahamut_Android.utils.Log;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the page's purchaseItem call to the Ralnevan debit flow: continue the SDK transaction,
 * close it on the game server, then load the finish page; success and every failure path report
 * back through dispatchCompleteEvent.
 */
public class PurchaseItemCommand implements Command {
	
	/**
	 * Set on each execute; every notify method and dialog dereferences it.
	 */
	private WebGameFrameworkActivity activity;
	
	/**
	 * Stored exactly as the page sent cbid and written unquoted into the JavaScript call, so a
	 * missing value appears there as null.
	 */
	private String callbackId;
	
	private static String TAG = "PurchaseItemCommand";
	
	/**
	 * Not cancelable by the user, so it stays up until a step dismisses it: continueTransaction,
	 * the close response, notifyComplete or the insufficient-coin path.
	 */
	private ProgressDialog mDialog;
	  
	/**
	 * Shared by all instances; execute swaps in a cookie store backed by the current activity each
	 * time, so requests carry the persisted cookies.
	 */
	private static AsyncHttpClient sClient = new AsyncHttpClient();
	
	// The client keeps only a weak reference to a response handler; the one in flight is held here.
	private AsyncHttpResponseHandler pendingResponse;
	
	/**
	 * Codes for failures detected on the device; server-side failures pass the server's own
	 * errorCode through instead.
	 */
	public static int ERROR_CODE_PURCHASING_CANCELED = 400;
	
	public static int ERROR_CODE_PURCHASING_FAILED = 500;

	@Override
	public String getName() {
		return "/purchase_item";
	}

	@Override
	public String getJSInterface() {
		return "(function(){" +
			    "window.sphybrid.purchaseCallback = document.createElement('div');" +
			    "window.sphybrid.purchaseItem = function(itemId, qty, callback){" +
			    "  var callbackId = window.sphybrid.callbackRegistry.length;" +
			    "  window.sphybrid.callbackRegistry[callbackId] = callback;" +
			    "  location.href=\"sphybrid://" + getName() + "#item_id=\" + itemId + \"&qty=\" + qty + \"&cbid=\" + callbackId;" +
			    "};" +
			    "window.sphybrid.purchaseCallback.addEventListener('onPurchaseComplete', function(event) {" +
			    "  window.sphybrid.callbackRegistry[event.callbackId].call(this, event.error);" +
			    "}, false);" +
			    "window.sphybrid.purchaseCallback.dispatchCompleteEvent = function(callbackId, errorCode, description){ " +
			    "var onCompleteEvent = document.createEvent(\"Event\"); " +
			    "onCompleteEvent.initEvent(\"onPurchaseComplete\", true, true); " +
			    "onCompleteEvent.callbackId = callbackId; " +
			    "if(errorCode){ " +
			    " onCompleteEvent.error = {}; " +
			    " onCompleteEvent.error.errorCode = errorCode; " +
			    " onCompleteEvent.error.description = description; " +
			    "} else { " +
			    " onCompleteEvent.error = null; " +
			    "} " +
			    " window.sphybrid.purchaseCallback.dispatchEvent(onCompleteEvent);" +
			    "};" +
			" })();";		
	}

	@Override
	public void execute(WebGameFrameworkActivity activity,
			Map<String, String> params) {
		
		this.activity = activity; 
		
		PersistentCookieStore myCookieStore = new PersistentCookieStore(activity);
		sClient.setCookieStore(myCookieStore);
		
		// Reused on later executes; only its message is reset.
		if(mDialog == null) {
			mDialog = new ProgressDialog(activity);
			mDialog.setCancelable(false);
		}

		mDialog.setMessage(activity.getResources().getString(R.string.ralnevan_please_wait));
		mDialog.show();
		
		Log.d(TAG,"execute PurchaseItemCommand");
		
		callbackId = params.get("cbid");
		// The page's purchaseItem brings item_id and qty; _purchase URLs bring a transaction id.
		if (params.get("transaction_id") == null) {
			createTransaction(params.get("item_id"), params.get("qty"));
		} else {
			continueTransaction(params.get("transaction_id"),params.get("finishUrl"));
		}
	}
	
	/**
	 * Sends item_id and qty as GET parameters. A success reply's transactionId goes to
	 * continueTransaction with no finish URL, errorCode 120 opens the insufficient-coin dialog,
	 * and any other failure reaches the page with the server's code and message.
	 */
	public void createTransaction(String itemID, String qty) {
		Log.v(TAG, "begin createTransaction");
		
		RequestParams params = new RequestParams();
		params.put("item_id", itemID);
		params.put("qty", qty);
		
		Log.v(TAG, "Url: " + AppConfig.getCreateTransactionURL());
		Log.v(TAG, "params: " + params.toString());
				
		// Each request replaces pendingResponse, so only the most recent handler is held by this
		// command.
		sClient.get(AppConfig.getCreateTransactionURL(), params, pendingResponse = new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(String response) {
		    	try {
			        JSONObject json = new JSONObject(response);
			        // optBoolean and optInt return false and 0 for missing keys, so a reply
			        // without success is handled as a failure with code 0.
			        boolean success = json.optBoolean("success");
			        int code = json.optInt("errorCode");
			        String message = json.optString("errorMessage");
			        
			        if (success) {
			        	String transactionID = json.optString("transactionId");
						Log.i(TAG, success + ":" + transactionID);
			        	
						continueTransaction(transactionID,null);
			        } else {
			        	if (code == 120) {
							showInsufficientCoinAlertDialog();
			        	} else {
			        		notifyError(new WGFError(code, message));
			        	}
					}
		        } catch (JSONException e) {
		        	// Malformed JSON is sent through onFailure so it reports the same
		        	// purchasing-failed code as a network error.
		        	onFailure(e, "");
		            e.printStackTrace();
		        } 
		    }

		    @Override
		    public void onFailure(Throwable t, String content) {
		    	Log.e(TAG, t.toString());
		    	
		    	notifyError(new WGFError(ERROR_CODE_PURCHASING_FAILED, t.toString()));
		    }
		});
	}
	
	/**
	 * The wait dialog is dismissed before the SDK takes over the screen. The transaction is
	 * fetched by id, then continued through Debit. An error status from either stage cancels the
	 * transaction by id and reports ERROR_CODE_PURCHASING_FAILED. Success in both stages leads to
	 * closeTransaction with the finish URL.
	 */
	public void continueTransaction(final String transactionID,final String finishUrl){
		if(mDialog!=null){
			mDialog.dismiss();
		}
			
		Debit.getTransaction(transactionID, new Debit.IGetTransactionCallback() {
			@Override
			public void onComplete(SimpleAPIStatus status,
					com.ralnevan.global.android.lang.Error error,
					final Transaction transaction) {
					
				switch (status) {
				case success:
					Debit.continueTransaction(activity, transaction, new Debit.IContinueTransactionCallback() {
						@Override
						public void onComplete(CancelableAPIStatus status,
								com.ralnevan.global.android.lang.Error error,
								Transaction transaction) {
							switch (status) {
							case success:
								Log.v(TAG, "continueTransaction Success:" + transaction.getId());
								
								closeTransaction(transaction.getId(), finishUrl);
								break;
							case error:
								Log.v(TAG, "continueTransaction Error:" + error.toString());
								
								cancelTransaction(transactionID);
					    		notifyError(new WGFError(ERROR_CODE_PURCHASING_FAILED, error.toString()));
								break;
							// A cancel status cancels the transaction but does not call the page's
							// callback.
							case cancel:
								cancelTransaction(transactionID);
								break;
							// Any other status cancels the transaction and reports
							// ERROR_CODE_PURCHASING_CANCELED (400).
							default:
								Log.v(TAG, "continueTransaction cancel");
								
								cancelTransaction(transactionID);
								notifyError(new WGFError(ERROR_CODE_PURCHASING_CANCELED, "purchasing canceled"));
								break;
							}
						}
						
					});
					break;
				case error:
					Log.v(TAG, "continueTransaction Error:" + error.toString());
					
					cancelTransaction(transactionID);
		    		notifyError(new WGFError(ERROR_CODE_PURCHASING_FAILED, error.toString()));
					break;
				// Statuses other than success and error from the fetch are ignored, so nothing
				// reaches the page.
				default:
					break;
				}
			}
		});
		
	}

	/**
	 * Shows the wait dialog again, then GETs the close URL. If the reply fails, the server's
	 * message is shown in an alert and its code is reported. If it succeeds, the result page is
	 * built as game server URL + finishUrl + ?transaction_id=id. For example, finishUrl /shop/done
	 * and id 42 give <server>/shop/done?transaction_id=42.
	 */
	public void closeTransaction(final String transactionID,final String finishUrl) {
		
		if(mDialog==null){
			mDialog = new ProgressDialog(activity);
			mDialog.setCancelable(false);
		}
		mDialog.setMessage(activity.getResources().getString(R.string.ralnevan_please_wait));
		mDialog.show();
	
		Log.v(TAG, "begin closeTransaction");
		
		RequestParams params = new RequestParams();
		params.put("transactionId", transactionID);
		
		Log.v(TAG, "Url: " + AppConfig.getCloseTransactionURL());
		Log.v(TAG, "Params: " + params.toString());
		
		// The transaction id goes into the path and the finish URL into an encoded query value;
		// /shop/done is sent as %2Fshop%2Fdone.
		String closeTransactionUrl =  AppConfig.getCloseTransactionURL()+"/"+transactionID+"?finish_url="+URLEncoder.encode(String.valueOf(finishUrl));

		sClient.get(closeTransactionUrl , null, pendingResponse = new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(String response) {
		    	try {
			        JSONObject json = new JSONObject(response);
			        boolean success = json.optBoolean("success");
			        // Dismissed as soon as the reply parses, before either branch, so the alert or
			        // the new page replaces it.
			        mDialog.dismiss();
			        int code = json.optInt("errorCode");
			        String message = json.optString("errorMessage");
			        
			        if (!success) {
			        	
			        	new AlertDialog.Builder(activity)
				        .setMessage(message)
				        .setCancelable(false)
				        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				          public void onClick(DialogInterface dialog, int id) {
				        	  mDialog.dismiss();
				          }
				        })
				        .show();
                    
			        	notifyError(new WGFError(code, message));
			        	
			        } else {
			            Log.i(TAG, "closeTransaction success: " + success + ":" + transactionID);
						
			            String resultPageUrl = AppConfig.getGameServerURL()+finishUrl+"?transaction_id="+transactionID;
			            // If the joined URL no longer matches the game server's host, port and
			            // scheme, the game top page is loaded instead.
			            if (!isOnGameServer(resultPageUrl)) {
			            	resultPageUrl = AppConfig.getGameTopURL();
			            }
			            Log.i(TAG, "closeTransaction resultPageUrl:" + resultPageUrl);
			            // The page's callback fires before the WebView navigates away to the
			            // result page.
			            notifySuccess();
				        activity.getGameViewController().loadURL(resultPageUrl);
			        }
		        } catch (JSONException e) {
		        	e.printStackTrace();
		        	onFailure(e, "");
		        } 
		    }

		    @Override
		    public void onFailure(Throwable t, String content) {
		    	Log.e(TAG, t.toString());
		    	
		    	notifyError(new WGFError(ERROR_CODE_PURCHASING_FAILED, t.toString()));
		    }
		});
	}
	
	/**
	 * True only when host and scheme match case-insensitively and the ports are equal. Uri.getPort
	 * returns -1 when no port is written, so an explicit :80 does not match an implied default
	 * port.
	 */
	private static boolean isOnGameServer(String url) {
		Uri base = Uri.parse(AppConfig.getGameServerURL());
		Uri target = Uri.parse(url);
		return base.getHost() != null
				&& base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getPort() == target.getPort()
				&& base.getScheme() != null
				&& base.getScheme().equalsIgnoreCase(target.getScheme());
	}
	
	/**
	 * Dismisses the wait dialog and offers the bank dialog. Neither button, nor the bank dialog's
	 * result, calls the page's callback.
	 */
	private void showInsufficientCoinAlertDialog() {
		mDialog.dismiss();
	    
		String message = "Sorry, you don't have enough MobaCoins.";
		new AlertDialog.Builder(activity)
		.setMessage(message)
	    .setCancelable(false)
	    .setPositiveButton("Get MobaCoin", new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int id) {
			  Service.openBankDialog(activity, new Service.IOpenBankDialogCallback() {   
			    	@Override
					public void onComplete(
							SimpleAPIStatus status,
							com.ralnevan.global.android.lang.Error error) {
			    	}
			    });
	      }
	    })
	    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int id) {
	      }
	    })
	    .show();
	}
	
	/**
	 * Clears the mask view and refreshes the balance button. It then dispatches with the
	 * JavaScript literal null as errorCode, which the page treats as success.
	 */
	public void notifySuccess(){
		String errorCode = "null";
		String description = "null";
		
		activity.getGameViewController().removeMaskView();
		activity.getGameViewController().updateBalanceButton();
		
		activity.getGameViewController()
		.getWebView()
		.invokeJS("if(window.sphybrid && window.sphybrid.purchaseCallback)  " + 
				"window.sphybrid.purchaseCallback.dispatchCompleteEvent(" + callbackId + "," + errorCode + ",'" + description.replace("'", "\\'") + "');");

	}
	
	/**
	 * Reports to the page callback first, then replaces the WebView content with the bundled error
	 * page. After that it sends a blocking GET that records the code, description and session id
	 * in the server's app log. The permitAll thread policy lets that request run on the calling
	 * thread. The response status only picks which line is logged, and exceptions are printed and
	 * swallowed.
	 */
	public void notifyError(WGFError wgfError){
		
		notifyComplete(String.valueOf(wgfError.getCode()),wgfError.getDescription());
		
		activity.getGameViewController().getWebView().loadUrl("file:///android_asset/sphybrid/us/html/gachaError.html");
		
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		String uri = "http://"+AppConfig.getGameServer()+"api/app_log/write?level=error&mes=code:" 
				+ URLEncoder.encode(String.valueOf(wgfError.getCode())) 
				+ ",desc:" + URLEncoder.encode(wgfError.getDescription()) 
				+ "&session_id=" + URLEncoder.encode(GAuth.getInstance().getSessionId());
		
		DefaultHttpClient client = new DefaultHttpClient(); 
		  
		HttpUriRequest method = new HttpGet(uri); 
		  
		try {
			HttpResponse response = client.execute(method); 
			if (response.getStatusLine().getStatusCode()==200) 
		       Log.i(TAG,"request success"); 
			else{
				Log.i(TAG,"request failed"); 
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Passes errorCode as a bare JavaScript value and the description as a single-quoted string; a
	 * null description becomes the text null through String.valueOf.
	 */
	private void notifyComplete(String errorCode, String description){
		if(mDialog!=null){
			mDialog.dismiss();
		}
		
		// escape the description so it stays inside the JS string literal
		String escapedDescription = String.valueOf(description).replace("\\", "\\\\").replace("'", "\\'");
		
		activity.getGameViewController()
		.getWebView()
		.invokeJS("if(window.sphybrid && window.sphybrid.purchaseCallback)  " + 
				"window.sphybrid.purchaseCallback.dispatchCompleteEvent(" + callbackId + "," + errorCode + ",'" + escapedDescription + "');");

	}
	
	/**
	 * Looks the transaction up by id and cancels it through the overload. Both stages only log
	 * their outcome, so callers go on without waiting.
	 */
	private static void cancelTransaction(String transactionID) {
		Debit.getTransaction(transactionID, new Debit.IGetTransactionCallback() {
			@Override
			public void onComplete(SimpleAPIStatus status,
					com.ralnevan.global.android.lang.Error error,
					final Transaction transaction) {

				switch (status) {
				case success:
					cancelTransaction(transaction);
					break;
				default:
					Log.w(TAG, "cancel transaction error");
					break;
				}
			}
		});
	}

	private static void cancelTransaction(Transaction transaction) {
		Debit.cancelTransaction(transaction, new Debit.ICancelTransactionCallback() {
			@Override
			public void onComplete(SimpleAPIStatus status,
					com.ralnevan.global.android.lang.Error error,
					Transaction transaction) {
				switch (status) {
				case success:
					Log.d(TAG, "canceled transation : " + transaction.getId());
					break;
				default:
					Log.w(TAG, "cancel transaction error");
					break;
				}
			}
		});
	}
}
