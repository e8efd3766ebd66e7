/*
 * Stand-in for the Facebook SDK (outside code): a link to share.
 */
package com.facebook.share.model;

import android.net.Uri;

/**
 * Description, quote and image setters ignore their argument here; Facebook's builder keeps them.
 */
public final class ShareLinkContent {
	private final String mContentTitle;
	private final Uri mContentUrl;

	private ShareLinkContent(Builder builder) {
		mContentTitle = builder.mContentTitle;
		mContentUrl = builder.mContentUrl;
	}

	public String getContentTitle() {
		return mContentTitle;
	}

	public Uri getContentUrl() {
		return mContentUrl;
	}

	public static final class Builder {
		private String mContentTitle;
		private Uri mContentUrl;

		public Builder setContentTitle(String contentTitle) {
			mContentTitle = contentTitle;
			return this;
		}

		public Builder setContentDescription(String contentDescription) {
			return this;
		}

		public Builder setContentUrl(Uri contentUrl) {
			mContentUrl = contentUrl;
			return this;
		}

		public Builder setQuote(String quote) {
			return this;
		}

		public Builder setImageUrl(Uri imageUrl) {
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
