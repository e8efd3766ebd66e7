/*
 * Stand-in for the Facebook SDK (outside code): the result callback of a login or a share.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
