/*
 * Fans analytics events out to every registered DataCollectInterface. A lazily created singleton
 * holds the list, and addUtils appends to it. Each forwarding method calls the same method on
 * every collector, in the order they were added. The static FromLua and FromJava entry points
 * reach the singleton through getInstance, so events sent before any collector is added reach no
 * one. No method here forwards init.
 */
package org.cocos2dx.platform;

import java.util.ArrayList;
import java.util.List;

public class DataCollectUtils {

	private static DataCollectUtils mInstance = null;
	/**
	 * Collectors are kept in registration order. A collector added twice receives every event
	 * twice.
	 */
	private List<DataCollectInterface> mDataCollectorList = new ArrayList<DataCollectInterface>();

	/**
	 * The instance is created on the first call, and every later call returns the same object.
	 */
	public static DataCollectUtils getInstance(){
		if(mInstance==null){
			mInstance=new DataCollectUtils();
		}
		return mInstance;
	}
	
	private DataCollectUtils(){
	}
	
	public void addUtils(DataCollectInterface utils){		
		mDataCollectorList.add(utils);
	}
	
	public void onResume(){
		for(DataCollectInterface utils:mDataCollectorList){
			utils.onResume();
		}
	}
	
	public void onPause(){
		for(DataCollectInterface utils:mDataCollectorList){
			utils.onPause();
		}
	}
	
	public void onStop(){
		for(DataCollectInterface utils:mDataCollectorList){
			utils.onStop();
		}
	}
	
	public void reg(String json){
		for(DataCollectInterface utils:mDataCollectorList){
			utils.reg(json);
		}
	}
	
	public void login(String json){
		for(DataCollectInterface utils:mDataCollectorList){
			utils.login(json);
		}
	}

	public void order(String json){
		for(DataCollectInterface utils:mDataCollectorList){
			utils.order(json);
		}
	}

	public void pay(String json){
		for(DataCollectInterface utils:mDataCollectorList){
			utils.pay(json);
		}
	}

	public void custom(String json){
		for(DataCollectInterface utils:mDataCollectorList){
			utils.custom(json);
		}
	}
	
	public static void regFromLua(String json){
		getInstance().reg(json);
	}
	
	public static void loginFromLua(String json){
		getInstance().login(json);
	}

	public static void orderFromLua(String json){
		getInstance().order(json);
	}

	/**
	 * Identical to payFromLua: both end in pay on every collector.
	 */
	public static void payFromJava(String json){
		getInstance().pay(json);
	}

	public static void payFromLua(String json){
		getInstance().pay(json);
	}

	public static void customFromLua(String json){
		getInstance().custom(json);
	}

}
