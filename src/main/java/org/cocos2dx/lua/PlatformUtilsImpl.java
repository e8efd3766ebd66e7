/*
 * Bridges Lua game code to Android platform services: Facebook and Google+ sign-in, Google Play
 * in-app billing and PayPal payments, Facebook and AppsFlyer analytics, and unpacking of the main
 * APK expansion (OBB) archive. Lua callbacks arrive as integer handles; each one is called on the
 * GL thread through runOnGLThread and then released. sdk_init has to run first, because it creates
 * the Facebook callback manager, the GoogleApiClient and the IabHelper that sdk_login, sdk_pay and
 * getPlayerInfo use. onActivityResult sends each result, by request code, to Google sign-in, the
 * billing helper, the PayPal confirmation handler or Facebook. Completed purchases are consumed
 * and then reported to a server in an MD5-signed POST on a background thread, while m_inPay stops
 * a second payment from starting during the first.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.raldanex.en2.los.util.IabHelper;
import com.raldanex.en2.los.util.IabResult;
import com.raldanex.en2.los.util.Inventory;
import com.raldanex.en2.los.util.Purchase;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalItem;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Currency;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.platform.PlatformUtils;
import org.cocos2dx.platform.WXUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformUtilsImpl extends PlatformUtils implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Relative to the external storage root; the package name is appended to it to form the folder
	 * that holds expansion files.
	 */
	private static final String EXP_PATH = "/Android/obb/";

	public static final int RC_LINE = 1002;

	/**
	 * Lua handle for the current payment's result; 0 means no callback is registered.
	 */
	public int m_payCb = 0;

	/**
	 * Request code for PayPal's PaymentActivity; onActivityResult matches it to read the payment
	 * confirmation.
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;
	private static final int REQUEST_CODE_FUTURE_PAYMENT = 2;
	@SuppressWarnings("unused")
	private static final int REQUEST_CODE_PROFILE_SHARING = 3;

	// Request code to use when launching the resolution activity
	private static final int RC_SIGN_IN = 1000;
	
	/**
	 * Request code given to the Play services error dialog shown by sdk_init.
	 */
	private int PLAY_SERVICES_RESOLUTION_REQUEST = 8888;
	
	/**
	 * Set by sdk_pay and cleared when billing fails, when a consume finishes, or when the PayPal
	 * activity returns. While it is true, sdk_pay returns at once and getPlayerInfo skips the
	 * inventory query.
	 */
	private boolean m_inPay = false;
	
	/**
	 * Set at the end of the first sdk_init setup on the UI thread; later sdk_init calls only
	 * report success to Lua.
	 */
	public boolean m_sdkInit = false;
	
	/**
	 * Becomes true only when IabHelper setup succeeds; getPlayerInfo checks it before querying the
	 * inventory.
	 */
	public boolean m_payInit = false;
	
	/**
	 * Created in sdk_init and null until then, which is why onActivityResult checks it before
	 * forwarding.
	 */
	public CallbackManager m_fbCb;
	
	/**
	 * Set by sdk_login. Both the Facebook callback and Google's onConnected call the success
	 * handle; cancel and error call the failure handle.
	 */
	public int m_luaLoginSuccCb;
	public int m_luaLoginFailedCb;
	/**
	 * Lua handle stored by every sdk_init call and invoked by userCenter after sign-out.
	 */
	public int m_loginoffHandler = 0;
	
	public GoogleApiClient mGoogleApiClient;

	/**
	 * True while a Google resolution activity is open, so onConnectionFailed does not start a
	 * second one; onActivityResult clears it.
	 */
	private boolean mIntentInProgress;
	private boolean mSignInClicked;
	
	/**
	 * Registered with LoginManager in sdk_init, so Facebook login results reach it through m_fbCb.
	 */
	public FacebookCallback<LoginResult> m_fbLoginCb;
	
	/**
	 * Failing connection result saved by onConnectionFailed for resolveSignInError to resolve.
	 */
	private ConnectionResult mConnectionResult;
	
	/**
	 * Passed to PayPal's PaymentActivity as its configuration extra in sdk_pay.
	 */
	public PayPalConfiguration m_payPalConf;
	
	/**
	 * Chooses the provider in sdk_login and userCenter, and is sent to Lua as wg_source.
	 */
	public String m_sourceStr = "google";
	
	/**
	 * Lua handle for the OBB unpack result, called from the background thread's GL-thread post.
	 */
	public int m_luaObbCb = 0;
	
	/**
	 * Progress counters written by the unzip thread in doLoadObbEx and read by obbUnzipRatio to
	 * compute a percentage.
	 */
	public long mTotalFiles = 0;
	public long mUnzipFiles = 0;

	/**
	 * Created in sdk_init; the consume listener uses it to log purchase revenue.
	 */
	AppEventsLogger m_fbLogger = null;
	
	/**
	 * Builds only the Facebook login callback; every other service is set up in sdk_init.
	 */
	public PlatformUtilsImpl() {
		m_fbLoginCb = new FacebookCallback<LoginResult>() {
			
			@Override
			public void onSuccess(LoginResult loginResult) {

				// On success, a Graph "me" request is made with the new access token; the Lua
				// success callback is called only from its response.
				GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),  
					new GraphRequest.GraphJSONObjectCallback() {
	
					@Override
					public void onCompleted(JSONObject user, GraphResponse response) {
						System.err.println("onCompleted begin--------");
						System.err.println("onCompleted " + user.toString());
						System.err.println("onCompleted end--------");
						// Uses the keys wg_source, wg_unique_id, wg_open_id and wg_email, which
						// the Google path in onConnected also uses, so Lua gets one format from
						// both providers.
						final JSONObject jo = new JSONObject();
						try {
							jo.put("wg_source", m_sourceStr);
							// getString throws JSONException when a field is missing, and jo is
							// then sent with only the fields put before it. For example, if
							// token_for_business is absent, Lua receives only wg_source.
							jo.put("wg_unique_id", user.getString("token_for_business"));
							jo.put("wg_open_id", user.getString("id"));
							// Email is sent only when the response includes it; otherwise an empty
							// string is sent so the key is always present.
							if (user.has("email")){
								jo.put("wg_email", user.getString("email"));
							}else{
								jo.put("wg_email", "");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Lua may only be called on the GL thread, so the result is posted there
						// instead of being called from the Graph callback.
						mActivity.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								System.err.println("onCompleted runOnGLThread");
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_luaLoginSuccCb, jo.toString());
								Cocos2dxLuaJavaBridge.releaseLuaFunction(m_luaLoginSuccCb);
							}
						});
					}
				});
				Bundle parameters=new Bundle();  
			    // token_for_business must be requested explicitly in this list; it becomes
			    // wg_unique_id above.
			    parameters.putString("fields", "id,name,email,token_for_business");
			    request.setParameters(parameters);  
			    request.executeAsync();  
			}
			
			@Override
			public void onCancel() {
				// Cancel and error both reach Lua as the failure callback with an empty string.
				System.err.println("sdk_login onCancel");
				mActivity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
			    		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_luaLoginFailedCb, "");
			    		Cocos2dxLuaJavaBridge.releaseLuaFunction(m_luaLoginFailedCb);
					}
				});
			}
			
			@Override
			public void onError(FacebookException error) {
				System.err.println("sdk_login onError");
				mActivity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
			    		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_luaLoginFailedCb, "");
			    		Cocos2dxLuaJavaBridge.releaseLuaFunction(m_luaLoginFailedCb);
					}
				});
			}
		};
	}
	
	
	/**
	 * Stores the callback handles, chooses the provider from clientType, and starts login on the
	 * UI thread; the result arrives later through m_fbLoginCb or the Google connection callbacks.
	 */
	@Override
	public void sdk_login(int login_callback, int other_callback, int clientType) {
		System.err.println(String.format("sdk_login login_cb %d login_fcb %d ", login_callback, other_callback));
		m_luaLoginSuccCb = login_callback;
		m_luaLoginFailedCb = other_callback;
		
		// 1 selects Facebook and 2 selects Google; any other value keeps the provider from the
		// previous call.
		if (clientType == 1){
			m_sourceStr = "facebook";
		}
		if (clientType == 2){
			m_sourceStr = "google";
		}
		
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (m_sourceStr.equals("facebook")){
					// An existing Facebook session is logged out first, so the login dialog can be
					// used to choose a different account.
					if (AccessToken.getCurrentAccessToken() != null){
						System.err.println("sdk_login switch other account");
						LoginManager.getInstance().logOut();
					}
					System.err.println("sdk_login logInWithReadPermissions");
					LoginManager.getInstance().logInWithReadPermissions(PlatformUtilsImpl.mActivity, Arrays.asList("public_profile", "email"));	
				}
				else{
					// Disconnecting first forces a new sign-in; connect then ends in onConnected
					// or onConnectionFailed. mGoogleApiClient is created in sdk_init, so sdk_init
					// must have run.
					if (mGoogleApiClient.isConnected()){
						System.err.println("sdk_login isConnected");
						signOutFromGplus();
					}
					mGoogleApiClient.connect();
				}
			}
		});
	}

	/**
	 * On failure it calls the Lua pay callback with an empty string and clears m_inPay. On success
	 * it consumes the purchase and leaves the callback and the flag to mConsumeFinishedListener.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			if(result.isFailure()){
				System.err.println(String.format("onIabPurchaseFinished Failure errcode %d", result.getResponse()));
				result.getResponse();
				if (m_payCb != 0){
					mActivity.runOnGLThread(new Runnable() {
						@Override
						public void run() {
				    		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_payCb, "");
				    		Cocos2dxLuaJavaBridge.releaseLuaFunction(m_payCb);
						}
					});
				}
				m_inPay = false;
			}
			else{
				System.err.println(String.format("onIabPurchaseFinished"));
				// Consuming lets the same product be bought again; m_inPay stays true until
				// onConsumeFinished.
				mHelper.consumeAsync(info, mConsumeFinishedListener);
			}
		}
	};
	
	public IabHelper mHelper;
	
	/**
	 * Clears m_inPay and calls the Lua pay callback with an empty string whatever the result, so
	 * Lua gets the same value for a good or failed consume. On success it then reports the
	 * purchase to the server and to analytics.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		
		@Override
		public void onConsumeFinished(Purchase inPurchase, IabResult result) {
			m_inPay = false;
			if (m_payCb != 0){
				mActivity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
			    		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_payCb, "");
			    		Cocos2dxLuaJavaBridge.releaseLuaFunction(m_payCb);
					}
				});
			}
			// A null helper means billing was torn down while the consume was running, so nothing
			// more is done.
			if (mHelper == null) return;
			if (result.isSuccess()){
				System.err.println(String.format("onConsumeFinished notify start"));
				Toast.makeText(mActivity, "google pay iab notify start " + result, Toast.LENGTH_LONG);
				try {
					final String urlStr = "http://pay.example/notify/app/gooAndroidPayNotify_930101";
					String urlStrParam = "";
					// The developer payload is the joPurchase JSON that sdk_pay built, holding
					// bill_id and money.
					final JSONObject joPurchase = new JSONObject(inPurchase.getDeveloperPayload());
					urlStrParam += "billno=" + joPurchase.getString("bill_id") + "&";
					JSONObject jo = new JSONObject();
					jo.put("data", inPurchase.getOriginalJson());
					jo.put("datasign", inPurchase.getSignature());
					// The value that gets signed is the raw payload followed by a JSON holding the
					// original purchase data and the raw signature, wrapped between two constant
					// strings before hashing.
					String strParam = inPurchase.getDeveloperPayload() + jo.toString();
					String inStr = "SIGN_SALT_PREFIX"+strParam+"SIGN_SALT_SUFFIX";
					final String outStr = PlatformUtilsImpl.MD5(inStr);
					JSONObject joNew = new JSONObject();
					joNew.put("data", inPurchase.getOriginalJson());
					// Only in the posted copy is the purchase signature URL-encoded; the MD5 above
					// was computed over the unencoded signature.
					joNew.put("datasign", URLEncoder.encode(inPurchase.getSignature(), "UTF-8"));
					urlStrParam += "purchasedesc=" + joNew.toString();
					urlStrParam += "&sign=" + outStr;
					
					final String strUrlParam = urlStrParam;
		        	// sendPost blocks on network I/O, so it runs on its own thread; its response
		        	// is not used.
		        	new Thread(){
		        		@Override
		        		public void run() {		        		
		        			PlatformUtilsImpl.sendPost(urlStr, strUrlParam);
		        		}
		        	}.start();
					
					// The money field from the payload is reported as USD revenue to both Facebook
					// and AppsFlyer. Any exception earlier in this block skips these reports.
					BigDecimal bd = new BigDecimal(joPurchase.getDouble("money"));					
					Currency myCur = Currency.getInstance("USD");
					m_fbLogger.logPurchase(bd, myCur);
					Map<String, Object> eventValue = new HashMap<String, Object>();
					eventValue.put(AFInAppEventParameterName.REVENUE, joPurchase.getDouble("money"));
					eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, inPurchase.getSku());
					eventValue.put(AFInAppEventParameterName.CONTENT_ID, inPurchase.getOrderId());
					eventValue.put(AFInAppEventParameterName.CURRENCY, "USD");
					AppsFlyerLib.getInstance().trackEvent(mActivity, AFInAppEventType.PURCHASE, eventValue);
					
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}
			else{
				Toast.makeText(mActivity, "Error while consuming: " + result, Toast.LENGTH_LONG);
			}
		}
	};
	
	/**
	 * Finds owned products that were never consumed and consumes each one through
	 * mConsumeFinishedListener, which also reports each of them to the server.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		   @Override
		   public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	           // Have we been disposed of in the meantime? If so, quit.
	           if (mHelper == null) return;
	
	           // Is it a failure?
	           if (result.isFailure()) {
	               System.err.println("Failed to query inventory: " + result);
	               return;
	           }
	           // getAllOwnedSkus lists product ids; the Purchase for each one is looked up, and
	           // null entries are skipped.
	           List<String> listPurchase = inventory.getAllOwnedSkus();
	           System.err.println(String.format("onQueryInventoryFinished %d", listPurchase.size()));
	           for (Iterator<String> ite=listPurchase.iterator();ite.hasNext();){
	        	   String strPurchase = ite.next();
	        	   System.err.println("onQueryInventoryFinished " + strPurchase);
	        	   Purchase info = inventory.getPurchase(strPurchase);
	        	   if (info != null){
	        		   mHelper.consumeAsync(info, mConsumeFinishedListener);
	        	   }
	           }
	       }
	};
	
	@Override
	public int sdk_pay(String jsonParams, final int pay_callback) {
		System.out.println(String.format("sdk_pay %s", jsonParams));
		if (m_inPay){
			System.err.println("sdk_pay in pay");
			return 0;
		}
		
        m_payCb = pay_callback;
        // The flag is set before parsing, so a second call made while this one is running is
        // rejected.
        m_inPay = true;
		try {
			final JSONObject jo = new JSONObject(jsonParams);
			final JSONObject joPurchase = new JSONObject();
			// joPurchase becomes the billing developer payload; the consume listener reads bill_id
			// and money back from it.
			joPurchase.put("bill_id", jo.getString("bill_id"));
			joPurchase.put("money", jo.getDouble("amount"));
			// Any purchaseType other than "paypal" (case ignored) uses Google Play billing.
			if (jo.getString("purchaseType").equalsIgnoreCase("paypal")){
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
					        // The amount is read as a string, so the BigDecimal keeps its exact
					        // decimal text. A single item of quantity 1 uses bill_id as its sku,
					        // and onActivityResult later reads the bill number from that sku.
					        PayPalPayment payment = new PayPalPayment(new BigDecimal(jo.getString("amount")), "USD", jo.getString("goodsName"), 
					        		PayPalPayment.PAYMENT_INTENT_SALE);
							PayPalItem[] items = {
					                new PayPalItem(jo.getString("goodsName"), 1, new BigDecimal(jo.getString("amount")), "USD",
					                        jo.getString("bill_id"))
							};
							payment.items(items);
							// Custom field, like invoice_number
							payment.custom(jo.getString("bill_id"));							
							System.out.println(String.format("sdk_pay %s",payment.toJSONObject().toString(4)));

					        Intent intent = new Intent(mActivity, PaymentActivity.class);
					        intent.putExtra(PaymentActivity.EXTRA_PAYPAL_CONFIGURATION, m_payPalConf);
					        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);

					        // The result comes back to onActivityResult under
					        // REQUEST_CODE_PAYMENT.
					        mActivity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
						}
						catch(JSONException e){
							e.printStackTrace();
						}
					}
				});
			}
			else{
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							System.err.println("sdk_pay " + jo.toString());
							// RC_REQUEST makes onActivityResult pass this flow's result to
							// mHelper.handleActivityResult.
							mHelper.launchPurchaseFlow(mActivity, jo.getString("productId"),
									RC_REQUEST, mPurchaseFinishedListener, joPurchase.toString());
						}
						catch (JSONException e){
							e.printStackTrace();
						}
						catch (Exception e){
							e.printStackTrace();
						}
					}
				});
			}
		}
		catch (JSONException e){
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * The first call does all setup on the UI thread and then tells Lua "succed"; later calls
	 * report success at once. m_loginoffHandler is replaced on every call.
	 */
	@Override
	public void sdk_init(final int initCallBack, final int loginoffHandler){
		if (!m_sdkInit){
			mActivity.runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					// The Facebook SDK is initialized before the logger, the LoginManager and the
					// ShareDialog that depend on it.
					FacebookSdk.sdkInitialize(Cocos2dxActivity.getContext());
					AppEventsLogger.activateApp(mActivity.getApplication());
					m_fbLogger = AppEventsLogger.newLogger(PlatformUtilsImpl.mActivity);
					m_fbCb = CallbackManager.Factory.create();
					LoginManager.getInstance().registerCallback(m_fbCb, m_fbLoginCb);
					WXUtils.getInstance().m_shareDlg = new ShareDialog(PlatformUtilsImpl.mActivity);
					// The share dialog uses the same callback manager, so forwarding in
					// onActivityResult also delivers share results.
					WXUtils.getInstance().m_shareDlg.registerCallback(m_fbCb, WXUtils.getInstance().m_shareCb, 1003);
					
					int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
					// When Play services are missing, a recoverable error shows the resolution
					// dialog and setup continues; an unrecoverable one finishes the activity.
					if (resultCode != ConnectionResult.SUCCESS) {
			            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
			                GooglePlayServicesUtil.getErrorDialog(resultCode, mActivity,
			                		PLAY_SERVICES_RESOLUTION_REQUEST).show();
			            } else {
			                mActivity.finish();
			            }
			        }
					System.err.println("GoogleApiClient begin");
					// The client is only built here; sdk_login connects it.
					mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
		            .addConnectionCallbacks(PlatformUtilsImpl.this)
		            .addOnConnectionFailedListener(PlatformUtilsImpl.this)
		            .addApi(Plus.API)
		            .addScope(Plus.SCOPE_PLUS_LOGIN)
		            .build();
					System.err.println("GoogleApiClient end");
					
					// Billing setup is asynchronous and m_payInit is set only in its callback, so
					// the "succed" sent below does not mean billing is ready yet.
					mHelper = new IabHelper(mActivity, m_basePublicKey);
					mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

						@Override
						public void onIabSetupFinished(IabResult result) {
							if(!result.isSuccess()){
								System.err.println("Setup finished but failed " + result.getMessage());
							}
							else{
								System.err.println("Setup finished.");
								if (mHelper == null) return;
								m_payInit = true;
							}
						}
					});

					m_sdkInit = true;
					System.err.println(String.format("sdk_init %d %d", initCallBack, loginoffHandler));
					mActivity.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(initCallBack, "succed");
							Cocos2dxLuaJavaBridge.releaseLuaFunction(initCallBack);
						}
					});
				}
			});
		}
		else{
			System.err.println(String.format("sdk_init %d %d", initCallBack, loginoffHandler));
			mActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(initCallBack, "succed");
					Cocos2dxLuaJavaBridge.releaseLuaFunction(initCallBack);
				}
			});
		}
		
		m_loginoffHandler = loginoffHandler;
		
	}

	@Override
	public void userCenter(){
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (m_sourceStr.equals("facebook")){
					LoginManager.getInstance().logOut();
				}else{
					signOutFromGplus();
				}
			}
		});
		System.err.println(String.format("userCenter %d", m_loginoffHandler));
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_loginoffHandler, "");
		Cocos2dxLuaJavaBridge.releaseLuaFunction(m_loginoffHandler);
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		System.err.println(String.format("Gp onConnectionFailed %d ", result.getErrorCode()));
        if (!result.hasResolution()) {
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(),
            		mActivity, 0).show();
            return;
        }
        if (!mIntentInProgress) {
            // Store the ConnectionResult for later usage
            mConnectionResult = result;
            resolveSignInError();
        }
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		mSignInClicked = false;
		System.err.println("Gp onConnected ");
		try {
			if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
	            // Get user's information
	            Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
	            String strEmail = Plus.AccountApi.getAccountName(mGoogleApiClient);
	           
	            final JSONObject jo = new JSONObject();
	            try {
					jo.put("wg_source", m_sourceStr);
					jo.put("wg_unique_id", strEmail);
					jo.put("wg_open_id", currentPerson.getId());
					jo.put("wg_email", strEmail);
					System.err.println("gp login " + jo.toString());
					mActivity.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_luaLoginSuccCb, jo.toString());
							Cocos2dxLuaJavaBridge.releaseLuaFunction(m_luaLoginSuccCb);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        } else {
	            // When no current person is available, only a toast is shown and no Lua callback
	            // is called.
	            Toast.makeText(mActivity,
	                    "Person information is null", Toast.LENGTH_LONG).show();
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
        
	}

	@Override
	public void onConnectionSuspended(int cause) {
		System.err.println("Gp onConnectionSuspended ");
        // Reconnects at once after a suspension.
        mGoogleApiClient.connect();
	}
	
	/**
	 * Opens the resolution activity with RC_SIGN_IN; if that intent cannot be sent, it clears the
	 * flag and tries to connect again.
	 */
	private void resolveSignInError() {
        if (mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                mConnectionResult.startResolutionForResult(mActivity, RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
    }

	private void signOutFromGplus() {
        if (mGoogleApiClient.isConnected()) {
            // Clearing the default account makes the next connect ask which account to use.
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }
    }
	
	/**
	 * Not an override, so the host activity must forward its results here. Each request-code
	 * branch is independent, and the Facebook callback manager sees every result.
	 */
	protected void onActivityResult(int requestCode, int responseCode,
            Intent intentData) {
        if (requestCode == RC_SIGN_IN) {
        	System.err.println("Gp onActivityResult ");
            mIntentInProgress = false;
            // connect is skipped while a connection attempt is already running.
            if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
        }
        
        //google play billing
        if (requestCode == RC_REQUEST){
        	mHelper.handleActivityResult(requestCode, responseCode, intentData);
        }
        
        //paypal
        if (requestCode == REQUEST_CODE_PAYMENT) {
        	// Cleared for any response code, so a cancelled PayPal screen allows a new payment.
        	// The Lua pay callback is not called on this path.
        	m_inPay = false;
            if (responseCode == Activity.RESULT_OK) {
                PaymentConfirmation confirm =
                    intentData.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null) {
                	try {
                		final String urlStr = "http://pay.example/notify/app/paypalAndroidPayNotify";
            			String urlStrParam = "";
                		// The bill number is taken from the first item's sku, which sdk_pay set to
                		// bill_id.
                		String strBillNo = new JSONObject(confirm.getPayment().toJSONObject().getString("item_list"))
                				.getJSONArray("items").getJSONObject(0).getString("sku");
            			urlStrParam += "billno=" + strBillNo + "&";
        				// The sign is the MD5 of a constant prefix, the bill number, the
        				// confirmation JSON and a constant suffix.
        				String strParam = strBillNo + confirm.toJSONObject().toString();						
        				String inStr = "SIGN_SALT_PREFIX"+strParam+"SIGN_SALT_SUFFIX";
        				final String outStr = PlatformUtilsImpl.MD5(inStr);
        				System.out.println(String.format("pay pal %s", confirm.toJSONObject().toString()));
        				System.out.println(String.format("pay pal %s", confirm.getPayment().toJSONObject().toString(4)));
        				urlStrParam += "data=" + confirm.toJSONObject().toString();
        	            urlStrParam += "&sign=" + outStr;
        	            System.out.println(String.format("pay notify rsa %s", urlStrParam));
        	            
        	            final String strUrlParam = urlStrParam;
        	            new Thread(){
        	            	@Override
        	            	public void run() {
        	            		PlatformUtilsImpl.sendPost(urlStr, strUrlParam);		
        	            	}
        	            }.start();
                	} catch (JSONException e) {                		
					}
                }
            }
        }
        if (m_fbCb != null)
        	m_fbCb.onActivityResult(requestCode, responseCode, intentData);
    }
	
	
	/**
	 * Base64 public key passed to IabHelper in sdk_init.
	 */
	public String m_basePublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArcBoW3lojsNT/BEcD6G9gMrPIZbxnc0fQLJmPXtiNp4WwoIiAOI9sLbJCyqYhkYEr5rtE9A48dYjUc2TeDwcd3KrrPRHEsi8egS7qL593f6vaNfX4hSLUUHCjobY7vCcxIEh1088IEYxQzZnc8rrcA4htwfWv8qEBjdPUTY3uOpv4/PmPYxcZdAq8ULF1qzTMTAwLHV3EaJiGJ8PkUeNaqn1/XfXH6o+1j8yNijcAbofihWXkvp8pANSPPeGf70f3W3XWhtXK+gQ+LYefBQevuU8CxV0OdZLpTGzCGtZXY+IwSmWSu85+TQZn8GsmOik7x8hQWoLj02JfERDEDT+GwIDAQAB";
	
	public final int RC_REQUEST = 10001;
	
	/**
	 * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
	 * charset, or null if the digest fails.
	 */
	public static final String MD5(String s) {
        char[] hexDigits = { 
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        };       
        try {
            byte[] btInput = s.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得密文
            byte[] md = mdInst.digest();
            // 把密文转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // Each byte becomes two hex digits. For 0x3F the high nibble gives '3' and the low
                // nibble 'f'. For the byte -1, sign extension makes byte0 >>> 4 equal 0x0FFFFFFF,
                // and the & 0xf reduces it to 15, giving 'f'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
	
	/**
	 * Blocking call that sends param as the raw request body and returns the response lines joined
	 * together, or "" (or a partial result) if an exception occurs.
	 */
	public static String sendPost(String url, String param) {
        PrintWriter out = null;
        BufferedReader in = null;
        String result = "";
        Log.i("UnipayPlugAPI_sendPost", "start");
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            URLConnection conn = realUrl.openConnection();
            // 设置通用的请求属性
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            // 发送POST请求必须设置如下两行
            conn.setDoOutput(true);
            conn.setDoInput(true);
     
            // 获取URLConnection对象对应的输出流
            out = new PrintWriter(conn.getOutputStream());
            // 发送请求参数
            out.print(param);
            // flush输出流的缓冲
            out.flush();
            // 定义BufferedReader输入流来读取URL的响应
            in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            String line;
            // readLine drops line breaks, so a multi-line response is joined with no separator.
            while ((line = in.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            System.out.println("发送 POST 请求出现异常！"+e);
            e.printStackTrace();
        }
        //使用finally块来关闭输出流、输入流
        finally{
            try{
                if(out!=null){
                    out.close();
                }
                if(in!=null){
                    in.close();
                }
            }
            catch(IOException ex){
                ex.printStackTrace();
            }
        }
        Log.i("UnipayPlugAPI_sendPost", "end");
        return result;
    }
	
	@Override
	public void sdk_exit(){
		System.err.println("sdk_exit");
		super.sdk_exit();
	}
	
	@Override
	public void logEvent(int eventId){
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put(AFInAppEventParameterName.LEVEL, 9);
		eventValue.put(AFInAppEventParameterName.SCORE, 100);
		AppsFlyerLib.getInstance().trackEvent(mActivity, AFInAppEventType.LOGIN, eventValue);
	}
	
	/**
	 * Builds the expected main OBB path whether or not the file exists, or returns "" when
	 * external storage is not mounted. For package com.x and version 5 it gives
	 * <root>/Android/obb/com.x/main.5.com.x.obb.
	 */
	static String getAPKExpansionString(Context ctx, int mainVersion){		
		// Build the full path to the app's expansion files		
		String packageName = ctx.getPackageName();			
		String ret = "";	
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))	
		{		
			File root = Environment.getExternalStorageDirectory(); 		
			File expPath = new File(root.toString() + EXP_PATH + packageName);
			ret = expPath + File.separator 							
					+ "main." + mainVersion + "." + packageName + ".obb";	
                       
		}	
		return ret;	
	}
	
	/**
	 * Returns the same path as getAPKExpansionString, but only when the folder exists, mainVersion
	 * is above 0 and the path is a regular file; otherwise it returns "".
	 */
	static String getAPKExpansionFiles(Context ctx, int mainVersion)	
	{		
		// Build the full path to the app's expansion files		
		String packageName = ctx.getPackageName();			
		String ret = "";	
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))	
		{		
			File root = Environment.getExternalStorageDirectory(); 		
			File expPath = new File(root.toString() + EXP_PATH + packageName);
			System.out.println(expPath);
			// Check that expansion file path exists			
			if (expPath.exists()) 			
			{	
				if ( mainVersion > 0 ) 			
				{				
					String strMainPath = expPath + File.separator 							
							+ "main." + mainVersion + "." + packageName + ".obb";			
					File main = new File(strMainPath);			
					if ( main.isFile() ) 				
					{					
						ret = strMainPath; 	
					}			
				}	
			}	
                       
		}	
		return ret;	
	}
	
    /**
     * Returns 0 when this OBB path was already unpacked or the package lookup fails, 1 after
     * unpacking, and 2 when the OBB is missing or an I/O error occurs. The "VersionCode"
     * preference holds the OBB path, not a number; because the path contains versionCode, a new
     * app version does not match and triggers extraction again.
     */
    public int doLoadObbEx(){
		System.out.println(Cocos2dxHelper.getCocos2dxWritablePath());
		// Entries are unpacked under the writable path in a "package" folder.
		String strDataPath = Cocos2dxHelper.getCocos2dxWritablePath() + File.separator + "package";
		File file = new File(strDataPath);
		if (!file.exists()){
			System.out.println("AppActivity mkdir");
			file.mkdirs();
		}
		PackageInfo info;
		try {
			info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			SharedPreferences sp = mActivity.getSharedPreferences(info.packageName, Context.MODE_PRIVATE);
			String verCode = sp.getString("VersionCode", "");
			
			System.out.println(verCode);
			
			String strObb = getAPKExpansionString(Cocos2dxActivity.getContext(), info.versionCode);
			System.out.println(strObb);
			boolean bNeedObb = false;
			if (verCode.equalsIgnoreCase(strObb)){
				bNeedObb = false;
			}else{
				bNeedObb = true;
			}
			
			if (!bNeedObb){
				System.out.println("bNeedObb false");
				return 0;
			}

			String strObbFile = getAPKExpansionFiles(Cocos2dxActivity.getContext(), info.versionCode);
			if (strObbFile.equalsIgnoreCase("")){
				System.out.println("obb file is null");
				return 2;
			}
			else{
				System.out.println("unzip obb " + strObbFile);				
				try
				{
					ZipFile zf = new ZipFile(strObbFile);
					// size counts every entry, folders included, and mUnzipFiles also counts
					// skipped entries, so the ratio reaches 100 at the end.
					mTotalFiles = zf.size();
					mUnzipFiles = 0;
					Enumeration<? extends ZipEntry> enu = zf.entries();
					int bufSize = 8192;
					byte[] data = new byte[bufSize];
					while(enu.hasMoreElements())
				{
					ZipEntry entry = enu.nextElement();
					mUnzipFiles++;
					
					if (entry.isDirectory()){
						File fileDir = new File(strDataPath + File.separator + entry.getName());
						// Entries whose resolved path falls outside the package folder, such as
						// "../x", are skipped rather than written.
						if (!isInsideDir(file, fileDir)){
							System.err.println("skip entry " + entry.getName());
							continue;
						}
						if (!fileDir.exists()){
							System.out.println("mkdir " + entry.getName());
							fileDir.mkdirs();								
						}
						continue;
					}
					String strZipPath = entry.getName();
					File fileDest = new File(strDataPath + File.separator + entry.getName());
					if (!isInsideDir(file, fileDest)){
						System.err.println("skip entry " + entry.getName());
						continue;
					}
					// The entry name is split on File.separator, which is '/' on Android as in zip
					// names, to create each parent folder. For "a/b/c.png" this creates package/a
					// and then package/a/b.
					int nIndex = strZipPath.indexOf(File.separator);
					int nStart = 0;
					String strDestPath = "";
					// Create every parent directory of the entry before writing it
					while(nIndex!=-1){
						if (strDestPath.equalsIgnoreCase("")){
							strDestPath = strDataPath + File.separator + strZipPath.substring(nStart, nIndex); 
						}
						else{
							strDestPath = strDestPath + File.separator + strZipPath.substring(nStart, nIndex);
						}
						File mkFile = new File(strDestPath);
						if (!mkFile.exists()){
							mkFile.mkdirs();
						}
						nStart = nIndex + 1;
						nIndex = strZipPath.indexOf(File.separator, nStart);
					}
					// An existing file at the destination is overwritten.
					FileOutputStream out = new FileOutputStream(fileDest);
					BufferedOutputStream bos = new BufferedOutputStream(out, bufSize);
					BufferedInputStream bis = new BufferedInputStream(zf.getInputStream(entry));
					int nCount;
					while((nCount=bis.read(data, 0, bufSize))!=-1){
						bos.write(data, 0, nCount);
					}
					bos.flush();
					bos.close();
					bis.close();
				}
				   zf.close(); 
				   System.out.println(String.format("ratio %d %d", mTotalFiles, mUnzipFiles));
				   // The path is recorded only after every entry is written, so an exception
				   // before this point leaves the preference unchanged and the next call tries
				   // again.
				   SharedPreferences.Editor editor = sp.edit();
				   editor.putString("VersionCode", strObb);
				   editor.commit();
				   return 1;
				  }catch(FileNotFoundException e)
				{
				         System.err.println(e.getMessage());   
				}catch(IOException e)
				{
				        System.err.println(e.getMessage());    
				}
				// Reached only after a FileNotFoundException or IOException.
				return 2;
		     }
		} catch (PackageManager.NameNotFoundException e) {
			System.err.println(e.getMessage());
		}
    	return 0;
    }
    
    
    /**
     * Canonical paths resolve ".." and symlinks. The added separator stops a sibling such as
     * ".../package2" from matching the base ".../package".
     */
    private static boolean isInsideDir(File base, File target) throws IOException {
    	String basePath = base.getCanonicalPath();
    	String targetPath = target.getCanonicalPath();
    	return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }
    
    @Override
    public void doneObb(){
    	System.out.println("doneObb");
    	PackageInfo info;
    	try {
			info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			SharedPreferences sp = mActivity.getSharedPreferences(info.packageName, Context.MODE_PRIVATE);
			String strObb = getAPKExpansionString(Cocos2dxActivity.getContext(), info.versionCode);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("VersionCode", strObb);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    @Override
    public int loadObbFile(int cb){
    	m_luaObbCb = cb;
    	new Thread(){
    		@Override
    		public void run() {
    			long lStart = System.currentTimeMillis();
    			final int nRet = doLoadObbEx();
    			long lEnd = System.currentTimeMillis();
    			System.out.println(String.format("unzip obb %d", lEnd-lStart));

    			if (m_luaObbCb != 0){
    				mActivity.runOnGLThread(new Runnable() {
    					@Override
    					public void run() {
    						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_luaObbCb, String.format("%d", nRet));
    						Cocos2dxLuaJavaBridge.releaseLuaFunction(m_luaObbCb);
    					}
    				});
    			}
    		}
    	}.start();
    	return 0;
    }
    
    @Override
    public int GotoGooglePlay(String packName){
    	System.out.println("GotoGooglePlay " + packName);
    	 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(packName));
         browserIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
         browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         mActivity.startActivity(browserIntent);
         return 0;
    }
    
    @Override
    public int obbUnzipRatio(){
    	return (int)(mTotalFiles==0?100:mUnzipFiles*100/mTotalFiles);
    }
    
	@Override
	public void getPlayerInfo(String jsonParams){
		super.getPlayerInfo(jsonParams);
		System.out.println("getPlayerInfo " + PlayerId);
		if (this.m_payInit && !m_inPay){
			System.out.println("mHelper.queryInventoryAsync");
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						mHelper.queryInventoryAsync(mGotInventoryListener);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}
	}
}
