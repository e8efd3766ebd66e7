/*
 * Static bridge between Lua script callbacks and a platform-specific SDK subclass. InitUtils must
 * run first: it stores the activity and the concrete PlatformUtils in static fields that the
 * FromLua wrappers dereference, and it sets up the crash handler. Lua passes integer callback
 * handles, which are forwarded to the abstract sdk_init, sdk_login and sdk_pay. Other helpers
 * build JSON from manifest meta-data and push ids, open URLs, check the network, pick a device
 * identifier and read total memory.
 */
package org.cocos2dx.platform;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PlatformUtils {

	/**
	 * Set only by InitUtils. Static helpers that use it throw NullPointerException if they are
	 * called earlier.
	 */
	public static Cocos2dxActivity mActivity;
	public static PlatformUtils mPlatformUtils;

	/**
	 * Filled from Lua-supplied JSON by getPlayerInfo, and empty until then.
	 */
	public String PlayerId = "";
	public String PlayerName = "";
	public String ServerId = "";
	public String Account = "";

	/**
	 * Lua callback handles that hold -999 until InitUtilsFromLua replaces them.
	 */
	public static int init_func_tolua = -999;
	public static int login_func_tolua = -999;
	public static int pay_func_tolua = -999;
	public static int exit_func_tolua = -999;

	/**
	 * Set by setPushChannelId and setPushUserId, and empty strings until then. InitPlatformInfo
	 * and GetPushInfoFromLua both copy them into their JSON.
	 */
	private static String mPushChannelId = "";
	private static String mPushUserId = "";

	public static Map<Integer,Integer> callbackFunMap;
	
	/**
	 * The int arguments are Lua callback handles passed through unchanged from the static
	 * wrappers.
	 */
	public abstract void sdk_init(int androidInitCallBack,int lua_exit_callback);
	public abstract void sdk_login(int androidLoginCallBack,int android_exit_callback, int cmd);
	
	public abstract int sdk_pay(String jsonStr,int androidPayCallBack);
	
	/**
	 * Optional hooks: the defaults do nothing or return 0, so a subclass overrides only what its
	 * SDK supports.
	 */
	public void sdk_exit() {
	}

	public void userCenter() {
	}

	public void userSwitch() {
	}

	public void userLogout(){}

	public void logEvent(int id){
	}

	public int loadObbFile(int callback){
		return 0;
	}

	public void doneObb(){

	}

	public int GotoGooglePlay(String param){
		return 0;
	}

	public int downloadGp(){
		return 0;
	}

	public int obbUnzipRatio(){
		return 0;
	}
	/**
	 * Keys are read in order: playerId, serverId, account, playerName. getString throws on a
	 * missing key, so the fields already assigned keep their new values. For example, if serverId
	 * is missing, PlayerId is updated while ServerId, Account and PlayerName keep their old
	 * values.
	 */
	public void getPlayerInfo(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			PlayerId = jo.getString("playerId");
			ServerId = jo.getString("serverId");
			Account = jo.getString("account");
			PlayerName = jo.getString("playerName");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sdk_finish() {
	}

	/**
	 * The crash handler gets the application context, not the activity.
	 */
	public static void InitUtils(Cocos2dxActivity activity,PlatformUtils android_utils){
		mActivity = activity;
		mPlatformUtils = android_utils;
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(mActivity.getApplication().getApplicationContext());
	}

	/**
	 * Only records the handles; it calls nothing.
	 */
	public static void InitUtilsFromLua(int LuaInitCallback_,int LuaLoginCallback_,int LuaPayCallBack_){
		init_func_tolua = LuaInitCallback_;
		login_func_tolua = LuaLoginCallback_;
		pay_func_tolua = LuaPayCallBack_;
		System.err.println("InitUtilsFromLua.....");
	}

	public static void SdkInitFromLua(int initCallBack,int lua_exit_callback){
		mPlatformUtils.sdk_init(initCallBack,lua_exit_callback);
	}
	
	public static void SdkLoginFromLua(int luaLoginCallBack,int lua_exit_callback, int cmd){
		System.err.println("SdkLoginFromLua");
		mPlatformUtils.sdk_login(luaLoginCallBack,lua_exit_callback,cmd);
	}
	
	public static int SdkPayFromLua(String jsonStr,int luaPayCallBack){		
		return mPlatformUtils.sdk_pay(jsonStr, luaPayCallBack);
	}

	public static String InitPlatformInfoFromLua(){
		return mPlatformUtils.InitPlatformInfo();
	}

	public static void SdkExitFromLua() {
		mPlatformUtils.sdk_exit();
	}	

	public static void SdkUserCenterFromLua() {
		mPlatformUtils.userCenter();
	}

	public static void SdkUserSwitchFromLua() {
		mPlatformUtils.userSwitch();
	}

	public static void SdkLogEvent(int id){
		mPlatformUtils.logEvent(id);
	}

	/**
	 * param is ignored; only the callback handle reaches loadObbFile.
	 */
	public static int SdkLoadObbFileFromLua(String param,int loadObbCb){
		System.err.println("SdkLoadObbFileFromLua.....");
		return mPlatformUtils.loadObbFile(loadObbCb);
	}
	
	public static int SdkUnzipObbRatio(){
		return mPlatformUtils.obbUnzipRatio();
	}

	public static void SdkDoneObb(){
		mPlatformUtils.doneObb();
	}

	public static int SdkGoGooglePlay(String param){
		System.err.println("SdkGoGooglePlay.....");
		return mPlatformUtils.GotoGooglePlay(param);
	}

	/**
	 * param is not forwarded to downloadGp.
	 */
	public static int SdkDownloadGp(String param){
		System.err.println("SdkDownloadGp.....");
		return mPlatformUtils.downloadGp();
	}

	public static void SdkUserLogoutFromLua() {
		mPlatformUtils.userLogout();
	}

	public static void SdkGetPlayerInfoFromLua(String json) {
		System.err.println("..................");
		mPlatformUtils.getPlayerInfo(json);
	}

	public static void GetUserInfoFromLua(String str){
		JSONObject jo;
		try {
			jo=new JSONObject(str);
			jo.get("");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads manifest meta-data and package info. Any exception, such as a null metaData bundle,
	 * stops the filling at that point. The JSON built so far is still returned, so for example an
	 * early failure yields "{}" and Lua must tolerate missing keys.
	 */
	public final String InitPlatformInfo(){
		JSONObject jo = new JSONObject();
		try {
			ApplicationInfo appInfo = mActivity.getPackageManager()
					.getApplicationInfo(mActivity.getPackageName(),
							PackageManager.GET_META_DATA);
			// Missing int keys default to 0. Missing string keys give null, and org.json's put
			// with a null value leaves that key out of the result.
			int ZZXY_PLATFORM = appInfo.metaData.getInt("ZZXY_PLATFORM", 0);
			int ZZXY_PLATFORM_CLIENT = appInfo.metaData.getInt("ZZXY_PLATFORM_CLIENT", 0);
			String ZZXY_VERSION_ATTRIBUTE = appInfo.metaData.getString("ZZXY_VERSION_ATTRIBUTE");
			String ZZXY_VERSION_UPDATE_DIR = appInfo.metaData.getString("ZZXY_VERSION_UPDATE_DIR");
			String ZZXY_UPDATE_APPROVAL_DIR = appInfo.metaData.getString("ZZXY_UPDATE_APPROVAL_DIR");
			String ZZXY_SERVER_URL = appInfo.metaData.getString("ZZXY_SERVER_URL");

			jo.put("ZZXY_VERSION_UPDATE_DIR",ZZXY_VERSION_UPDATE_DIR);
			jo.put("ZZXY_VERSION_ATTRIBUTE", ZZXY_VERSION_ATTRIBUTE);
			jo.put("ZZXY_UPDATE_APPROVAL_DIR",ZZXY_UPDATE_APPROVAL_DIR);
			jo.put("ZZXY_PLATFORM", ZZXY_PLATFORM);
			jo.put("ZZXY_PLATFORM_CLIENT", ZZXY_PLATFORM_CLIENT);
			jo.put("ZZXY_SERVER_URL", ZZXY_SERVER_URL);
			jo.put("ZZXY_BPushChannelId", mPushChannelId);
			jo.put("ZZXY_BPushUserId", mPushUserId);
			jo.put("OS_VERSION", Build.VERSION.SDK_INT);
			// Total RAM in MB, read from /proc/meminfo.
			jo.put("ZZXY_MEMORY_MAX", new MemoryInfo().getmem_TOTAL());
			jo.put("ZZXY_DEVICE_NAME", Build.MODEL);
			PackageInfo pi = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			// versionCode is sent as a string, while OS_VERSION stays an int.
			jo.put("ZZXY_VERSIONCODE",pi.versionCode+"");
			Log.i("ZZXY_VERSIONCODE",pi.versionCode+"");
			jo.put("ZZXY_VERSION",pi.versionName+"");

		} catch (Exception e) {
			e.printStackTrace();
		}
		System.err.println("InitPlatformInfo:"+jo.toString());

		return jo.toString();
	}
	
	public static String GetPushInfoFromLua(){
		JSONObject jo = new JSONObject();
		try {

			jo.put("ZZXY_BPushChannelId", mPushChannelId);
			jo.put("ZZXY_BPushUserId", mPushUserId);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return jo.toString();
	}

	/**
	 * Uses the static Cocos2dxActivity context, so it works without InitUtils. It returns "0" when
	 * the key is absent or the lookup throws.
	 */
	public static String GetPlatformClient(){
		int ZZXY_PLATFORM_CLIENT = 0;
		try {
			ApplicationInfo appInfo = Cocos2dxActivity.getContext().getPackageManager()
					.getApplicationInfo(Cocos2dxActivity.getContext().getPackageName(),
							PackageManager.GET_META_DATA);
			ZZXY_PLATFORM_CLIENT = appInfo.metaData.getInt("ZZXY_PLATFORM_CLIENT", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ZZXY_PLATFORM_CLIENT+"";
	}

	public static void setPushChannelId(String channelId){
		mPushChannelId = channelId;
	}

	public static void setPushUserId(String userId){
		mPushUserId = userId;
	}


	/**
	 * Hands the URL to whatever activity handles ACTION_VIEW. If no app can handle it,
	 * startActivity throws ActivityNotFoundException.
	 */
	public static void openURL(final String urlStr)
	{
		System.out.println("openURL:"+urlStr);

		Uri uri = Uri.parse(urlStr);

		Intent it = new Intent(Intent.ACTION_VIEW, uri);

		mActivity.startActivity(it);
	}

	/**
	 * A null MAC is returned as an empty string.
	 */
	public static String getMacAddress() {
		System.out.println("getMacAddress");
		WifiManager wifi=(WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
		String ret = wifi.getConnectionInfo().getMacAddress();
		if (ret == null)
		{
			ret = "";
		}
		System.out.println("getMacAddress:"+ret);
		return ret;
	}


	/**
	 * getAdvertisingIdInfo blocks and throws IllegalStateException on the main thread, so callers
	 * must run this on a worker thread.
	 */
	public static String getUUId() throws IllegalStateException,
	        GooglePlayServicesRepairableException {
		System.out.println("getUUId");
		String strUUID = "";
		// Falls back from the advertising id to the device id, then to the MAC address
		do {		
	        // The do/while(false) lets each break skip the remaining sources once one yields a
	        // non-empty id. IO errors or unavailable Play services leave strUUID empty, and the
	        // code moves on to the next source.
	        try {
	            AdvertisingIdClient.Info adInfo =
	            		AdvertisingIdClient.getAdvertisingIdInfo(mActivity.getApplicationContext());
	            strUUID = adInfo.getId();
	            System.out.println("GAID " + strUUID);
	        } catch (IOException e) {
	        } catch (GooglePlayServicesNotAvailableException e) {
	        }
			if (!strUUID.isEmpty()) 
			{
				break;
			}
			
	        TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(
	                Context.TELEPHONY_SERVICE);
	        final String tmDevice = tm.getDeviceId();     
	        
	        System.out.println("getUUId" + tm.getDeviceId());
	        // A null or empty device id falls through to the MAC address.
	        strUUID = tmDevice == null ? "" : tmDevice;
			if (!strUUID.isEmpty())
			{
				break;
			}
			
	        // Last resort: the Wi-Fi MAC address is returned as is.
	        final WifiManager wifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE); 
	        strUUID = wifiManager.getConnectionInfo().getMacAddress();
		} while (false);
		return strUUID;
	}
	
	/**
	 * A missing service, no active network or any exception all count as not connected.
	 */
	public static boolean isNetworkConnected() 
    {  
		try
		{
			ConnectivityManager connectivity = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) 
			{  
				NetworkInfo info = connectivity.getActiveNetworkInfo();  
				if (info != null && info.isConnected()) 
				{  
					if (info.getState() == NetworkInfo.State.CONNECTED) 
					{  
						System.out.println("isNetworkConnected true");
						return true;  
					}  
				}  
			} 
		}
		catch (Exception e)
		{
			
		}
		System.out.println("isNetworkConnected false");
		return false; 
    }
	
	/**
	 * Fire-and-forget GET: blocks the calling thread up to the 5 s connect and read timeouts,
	 * and the response is only logged.
	 */
	public static void sendHttpInfo(final String url){	
		// Does nothing when offline.
		if(PlatformUtils.isNetworkConnected()){
			try {
				HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				connection.setRequestMethod("GET");
				// Only status 200 logs success; redirects and every other code log failure.
				if(connection.getResponseCode()==200){
					System.err.println("http okokokok");
				}else{
					System.err.println("http failfail");
				}
				connection.disconnect();
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}		
		}
	}



	/**
	 * A non-static inner class, so creating one needs a PlatformUtils instance, which
	 * InitPlatformInfo supplies through this.
	 */
	class MemoryInfo {

		public long getmem_UNUSED(Context mContext) {
			long MEM_UNUSED;
			ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			android.app.ActivityManager.MemoryInfo mi = new android.app.ActivityManager.MemoryInfo();
			am.getMemoryInfo(mi);
			// availMem is in bytes, so dividing by 1024 gives KB.
			MEM_UNUSED = mi.availMem / 1024;
			return MEM_UNUSED;
		}

		// Total memory in MB, read from the first line of /proc/meminfo
		public long getmem_TOTAL() {
			long mTotal;
			String path = "/proc/meminfo";
			String content = null;
			BufferedReader br = null;
			try {
				// Only the first line is read, and it is expected to hold the total.
				br = new BufferedReader(new FileReader(path), 8);
				String line;
				if ((line = br.readLine()) != null) {
					content = line;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			finally{
				if(br != null){
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Example: "MemTotal:  3891008 kB" gives the text between ':' and the first 'k', which
			// is 3891008 kB; integer division by 1024 then gives 3799 MB.
			int begin = content.indexOf(':');
			int end = content.indexOf('k');
			content = content.substring(begin + 1, end).trim();
			mTotal = Integer.parseInt(content);
			return mTotal / 1024 ;
		}
	}
}
