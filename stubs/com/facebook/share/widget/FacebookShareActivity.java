/*
 * Stand-in for the Facebook share screen (outside code): shares as the Facebook user signed in on
 * the device, or is cancelled when there is none.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.login.FacebookLoginActivity;

public class FacebookShareActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (FacebookLoginActivity.deviceUser == null) {
			System.out.println("Facebook share screen: nobody signed in on the device");
			setResult(RESULT_CANCELED);
		} else {
			String postId = FacebookLoginActivity.deviceUser.optString("id") + "_" + System.currentTimeMillis();
			System.out.println("Facebook share screen: " + getIntent().getStringExtra("title") + " "
					+ getIntent().getStringExtra("url") + " posted as " + postId);
			setResult(RESULT_OK, new Intent().putExtra("postId", postId));
		}
		finish();
	}
}
