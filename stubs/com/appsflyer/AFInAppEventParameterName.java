/*
 * Stand-in for the AppsFlyer SDK (outside code): event value names.
 */
package com.appsflyer;

public class AFInAppEventParameterName {
	/**
	 * Real SDK values carry an af_ prefix.
	 */
	public static final String REVENUE = "revenue";
	public static final String CONTENT_TYPE = "content_type";
	public static final String CONTENT_ID = "content_id";
	public static final String CURRENCY = "currency";
	public static final String LEVEL = "level";
	public static final String SCORE = "score";
}
