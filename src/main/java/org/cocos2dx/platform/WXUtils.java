/*
 * Shares content requested by Lua and reports back through the Lua handle stored by
 * shareInitFromLua. share parses a JSON request and takes one of two paths. On the Facebook path
 * it builds a link share shown through m_shareDlg. On the other path it fetches the image, saves
 * it to the external cache and opens a chat app's image-share URI after checking that the app is
 * installed. The singleton is created lazily, and m_shareCb is the Facebook result callback built
 * in the constructor. m_shareDlg is never assigned in this class, so other code must set it before
 * a Facebook share.
 */
package org.cocos2dx.platform;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.PlatformUtilsImpl;
import org.json.JSONException;
import org.json.JSONObject;

public class WXUtils{
	private static WXUtils wxUtils;
	public FacebookCallback<Sharer.Result> m_shareCb;
	public ShareDialog m_shareDlg;
	/**
	 * Lua function handle that receives share results; it stays 0 until shareInitFromLua runs.
	 */
	public static int sharedCallback;
	


	private static final int THUMB_SIZE = 150;

	/**
	 * regToWx runs once, when the instance is first created; the base version does nothing.
	 */
	public static WXUtils getInstance(){
		if(wxUtils==null){
			wxUtils = new WXUtils();	
			wxUtils.regToWx();
		}
		return wxUtils;
	}
	
	public static void shareFromLua(String json){
		System.err.println("shareFromLua begin");
		getInstance().share(json);		
		System.err.println("shareFromLua over");
	}
	
	public static void shareInitFromLua(int shareCb) {
		System.err.println(String.format("shareInitFromLua %d", shareCb));
		sharedCallback = shareCb;
	}
	
	public void regToWx(){}

	public boolean isSupportCb() { return true; }
	
	public WXUtils()
	{
		
		// Both error and success send {"result":"ok"} to Lua, while cancel sends nothing.
		m_shareCb = new FacebookCallback<Sharer.Result>() {
    		
            @Override
            public void onCancel() 
            {
            	System.err.println("fb share onCancel");
            }

            @Override
            public void onError(FacebookException error) 
            {
            	System.err.println("fb share onError" + error.getMessage());
            	try {							
					JSONObject joShare=new JSONObject();
					joShare.put("result", "ok");					
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(sharedCallback, joShare.toString());
				} catch (JSONException e) {
				}
            }

            @Override
            public void onSuccess(Sharer.Result result) 
            {	
            	System.err.println("fb share onSuccess");
            	try {							
					JSONObject joShare=new JSONObject();
					joShare.put("result", "ok");					
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(sharedCallback, joShare.toString());
				} catch (JSONException e) {
				}
            }
        };
	}
		
	/**
	 * url, title, msg, advtxt and shareurl are required. getString throws on any missing one, and
	 * the whole share is then abandoned with only a logged JSONException. sharetype is optional
	 * and defaults to "facebook".
	 */
	public void share(String json) {
		try {
			JSONObject jo=new JSONObject(json);
			String imgUrl=jo.getString("url");
			String strTitle = jo.getString("title");
			String strDesc = jo.getString("msg");
			String strAdvTxt = jo.getString("advtxt");
			String strShareUrl = jo.getString("shareurl");
			int wx_stype = 0;
			if (jo.has("stype")) {
				wx_stype = jo.getInt("stype");
			}
			
			if (!isSupportCb())
			{	
				
			}
			
			String strShareType = "facebook";
			if (jo.has("sharetype")) {
				strShareType = jo.getString("sharetype");
			}
			
			System.err.println(String.format("share Util.getHtmlByteArray %s", jo.toString()));
	
	    	
	    	// Any other sharetype takes the image-file path below. Here the title is replaced by a
	    	// fixed string, and spaces in the image URL become hyphens, so "a b.png" becomes
	    	// "a-b.png".
	    	if (strShareType.equals("facebook"))
	    	{
	    		strTitle = "Legend Of Summoner";
	    		imgUrl = imgUrl.replaceAll(" ", "-");
	    		
	    		ShareLinkContent content = new ShareLinkContent.Builder()
	    				.setContentTitle(strTitle)
	    				.setContentDescription(strDesc)
	    				.setContentUrl(Uri.parse(strShareUrl))
	    				.setQuote(strAdvTxt)
	    				.setImageUrl(Uri.parse(imgUrl))
	    				.build();
	    		
	    		System.err.println("share prepare show");
	    		
	    		// If the dialog cannot show link content, nothing is shown and Lua gets no
	    		// callback.
	    		if (ShareDialog.canShow(ShareLinkContent.class))
	    		{
	    			System.err.println("share m_shareDlg.show");
	    			m_shareDlg.show(content);
	    		}
	    	}
	    	else
	    	{
		    	// Fetches the image bytes for imgUrl on the calling thread.
		    	byte[] img = Util.getHtmlByteArray(imgUrl);
		        
		        BitmapFactory.decodeByteArray(img, 0, img.length);
		        
		        String strFileName = "share.png";
		        {
		        	try {
		        		
		        		String linePackageName = "jp.naver.line.android";
		        		
		        		PackageManager pm = AppActivity.sActivity.getPackageManager();
		        		
		        		@SuppressWarnings("deprecation")
						List<ApplicationInfo> appList = pm.getInstalledApplications(0);
		        		
		        		boolean lineInstallFlag = false;
		        		
		        		// Linear scan of the installed apps for the target package name.
		        		for (ApplicationInfo info : appList)
		        		{
		        			if (info.packageName.equals(linePackageName))
		        			{
		        				lineInstallFlag = true;
		        				break;
		        			}
		        		}
		        		
		        		// When the app is missing, an alert is shown on the UI thread and the
		        		// method returns without calling Lua.
		        		if (!lineInstallFlag) {
		        			System.err.println("line app not found");
		        			
		        			AppActivity.sActivity.runOnUiThread(new Runnable() {
		        				@Override
		        				public void run() {
		        					AlertDialog.Builder builder=new AlertDialog.Builder(AppActivity.sActivity);
		        					builder.setMessage("Line App not found");
		        					builder.setTitle("Tip");
		        					
		        					builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
		        						@Override
		        						public void onClick(DialogInterface dialog, int which) {
		        							dialog.dismiss();
		        						}
		        					});
		        					
		        					builder.create().show();
		        				}
		        			});		            				
		        			return;
		        		}
		        		
			            // The file goes to external storage so the other app can read it by path.
			            File shareDir = AppActivity.sActivity.getExternalCacheDir();
			            // share.png is overwritten on every share.
			            FileOutputStream fs = new FileOutputStream(new File(shareDir, strFileName));
			            fs.write(img);
			            fs.close();
			            
			            String strDir = shareDir.getAbsolutePath();                         
			            final String strShare = strDir + "/" + strFileName;
			            
			            System.err.println("lol_share " + strShare);
			            
			        	// The intent starts on the UI thread, but the Lua callback below fires
			        	// without waiting for it, so "ok" only means the intent was queued.
			        	AppActivity.sActivity.runOnUiThread(new Runnable() {
		    				@Override
		    				public void run() {
		    					try {
		    						// The absolute file path is appended to the app's image-share
		    						// URI, which is parsed with the intent scheme.
		    						Intent intent = Intent.parseUri("line://msg/image/" + strShare, Intent.URI_INTENT_SCHEME);
		    						AppActivity.sActivity.startActivityForResult(intent, PlatformUtilsImpl.RC_LINE);
		    					} catch (URISyntaxException e) {
		    						e.printStackTrace();
		    					}
		    				}
		    			});
			            
						JSONObject joShare=new JSONObject();
						joShare.put("result", "ok");					
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(sharedCallback, joShare.toString());
			            
			        } catch (FileNotFoundException e) {
			            e.printStackTrace();
			        } catch (IOException e) {
			            e.printStackTrace();
			        }
		        }
	    	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
