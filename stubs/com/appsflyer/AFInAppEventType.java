/*
 * Stand-in for the AppsFlyer SDK (outside code): event names.
 */
package com.appsflyer;

public class AFInAppEventType {
	/**
	 * Real SDK names carry an af_ prefix.
	 */
	public static final String LOGIN = "login";
	public static final String PURCHASE = "purchase";
}
