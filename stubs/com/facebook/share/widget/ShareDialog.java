/*
 * Stand-in for the Facebook SDK (outside code): shows the share screen for result and hands the
 * result to the callback registered with its request code.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * canShow always returns true, where Facebook's checks whether the dialog can be shown; show only
 * sends title and URL to a local share screen.
 */
public class ShareDialog {
	private final Activity mActivity;
	private int mRequestCode = 9002;

	public ShareDialog(Activity activity) {
		mActivity = activity;
	}

	public static boolean canShow(Class<? extends ShareLinkContent> contentType) {
		return true;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback,
			int requestCode) {
		mRequestCode = requestCode;
		callbackManager.registerCallback(requestCode, new CallbackManager.Callback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK && data != null) {
					callback.onSuccess(new Sharer.Result(data.getStringExtra("postId")));
				} else if (resultCode == Activity.RESULT_CANCELED) {
					callback.onCancel();
				} else {
					callback.onError(new FacebookException("Share failed with result " + resultCode));
				}
			}
		});
	}

	public void show(ShareLinkContent content) {
		Intent intent = new Intent(mActivity, FacebookShareActivity.class)
				.putExtra("title", content.getContentTitle())
				.putExtra("url", String.valueOf(content.getContentUrl()));
		mActivity.startActivityForResult(intent, mRequestCode);
	}
}
