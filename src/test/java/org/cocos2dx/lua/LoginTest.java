/*
 * Robolectric tests of SDK init, Facebook and Google sign-in, and the user centre sign-out. Each
 * is driven through Device.run and checked through the strings the Lua callbacks receive. Every
 * login test runs init first, as Lua would.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.facebook.AccessToken;
import com.facebook.login.FacebookLoginActivity;

import org.cocos2dx.platform.PlatformUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Test
	public void sdkInitCallsBackAndSetsBillingUpOnce() throws Exception {
		Device.launch(true);
		Device.run(() -> PlatformUtils.SdkInitFromLua(1, 2));
		assertEquals("succed", Device.lua(1));
		// m_payInit being true after init shows that billing setup got an OK from the bound
		// service.
		assertTrue(((PlatformUtilsImpl) PlatformUtils.mPlatformUtils).m_payInit);

		Device.run(() -> PlatformUtils.SdkInitFromLua(3, 4));
		assertEquals("succed", Device.lua(3));
		// Splitting on the message and subtracting one counts how often it appears. Exactly one
		// means the second init did not set Facebook up again.
		assertEquals(1, Device.out().split("Facebook SDK initialized").length - 1);
	}

	@Test
	public void billingStaysOffWithoutTheBillingService() throws Exception {
		Device.launch(false);
		Device.run(() -> PlatformUtils.SdkInitFromLua(1, 2));
		assertEquals("succed", Device.lua(1));
		// Without the bound billing service, init still calls back "succed", but billing stays off
		// and IabHelper's setup failure message is printed.
		assertFalse(((PlatformUtilsImpl) PlatformUtils.mPlatformUtils).m_payInit);
		assertTrue(Device.out().contains("Setup finished but failed Billing service unavailable on device."));
	}

	@Test
	public void facebookLoginGivesTheUserOrFails() throws Exception {
		Device.launch(true);
		FacebookLoginActivity.deviceUser = new JSONObject("{\"id\":\"42\",\"name\":\"Ann\",\"token_for_business\":\"tb42\"}");
		Device.run(() -> PlatformUtils.SdkInitFromLua(1, 2));
		Device.run(() -> PlatformUtils.SdkLoginFromLua(5, 6, 1));
		// The login JSON maps token_for_business to wg_unique_id and id to wg_open_id. wg_email is
		// empty because this Facebook user has none.
		assertEquals("{\"wg_source\":\"facebook\",\"wg_unique_id\":\"tb42\",\"wg_open_id\":\"42\",\"wg_email\":\"\"}",
				Device.lua(5));

		FacebookLoginActivity.deviceUser = null;
		Device.run(() -> PlatformUtils.SdkLoginFromLua(7, 8, 1));
		// With no Facebook user, failure callback 8 gets an empty string and success callback 7 is
		// never called.
		assertEquals("", Device.lua(8));
		assertNull(Device.lua(7));
	}

	@Test
	public void googleLoginThroughTheAccountScreenThenUserCenterSignsOut() throws Exception {
		AppActivity activity = Device.launch(true);
		// A Google account is added so that the account screen has one to choose.
		shadowOf(AccountManager.get(activity)).addAccount(new Account("ann@example.com", "com.google"));
		Device.run(() -> PlatformUtils.SdkInitFromLua(1, 2));
		Device.run(() -> PlatformUtils.SdkLoginFromLua(5, 6, 2));

		JSONObject login = new JSONObject(Device.lua(5));
		assertEquals("google", login.getString("wg_source"));
		assertEquals("ann@example.com", login.getString("wg_unique_id"));
		assertEquals("ann@example.com", login.getString("wg_email"));
		// The open id is checked only for being all digits.
		assertTrue(login.getString("wg_open_id").matches("\\d+"));
		assertTrue(Device.out().contains("Google account screen: chose ann@example.com"));

		PlatformUtilsImpl impl = (PlatformUtilsImpl) PlatformUtils.mPlatformUtils;
		Device.run(PlatformUtils::SdkUserCenterFromLua);
		// The user centre disconnects the Google client and sends "" to callback 2, the second
		// handle given to init.
		assertFalse(impl.mGoogleApiClient.isConnected());
		assertEquals("", Device.lua(2));
	}

	@Test
	public void userCenterSignsOutOfFacebook() throws Exception {
		Device.launch(true);
		FacebookLoginActivity.deviceUser = new JSONObject("{\"id\":\"42\",\"token_for_business\":\"tb42\"}");
		Device.run(() -> PlatformUtils.SdkInitFromLua(1, 2));
		Device.run(() -> PlatformUtils.SdkLoginFromLua(5, 6, 1));
		assertTrue(AccessToken.getCurrentAccessToken() != null);

		Device.run(PlatformUtils::SdkUserCenterFromLua);
		// Signing out through the user centre clears the current Facebook access token.
		assertNull(AccessToken.getCurrentAccessToken());
		assertEquals("", Device.lua(2));
	}
}
