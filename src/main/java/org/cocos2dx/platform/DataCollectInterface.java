/*
 * Contract for data collectors: an init hook, lifecycle hooks, and event methods that each receive
 * one JSON string.
 */
package org.cocos2dx.platform;

public interface DataCollectInterface {
	void init();
	void onResume();
	void onPause();
	void onStop();
	/*
	注册信息
	*/
	void reg(String jsonData);
	/*
	登陆信息
	*/
	void login(String jsonData);
	/*
	下单
	*/
	void order(String jsonData);
	/*
	支付信息
	*/
	void pay(String jsonData);
	/*
	自定义信息
	*/
	void custom(String jsonData);
}
