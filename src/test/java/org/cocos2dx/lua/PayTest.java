/*
 * Drives the Lua-facing pay calls of PlatformUtils under Robolectric against the Play Store and
 * PayPal stubs. Each test checks the value Device.lua gives for each call's number and the text
 * Device.out has collected. Each test launches, runs SdkInitFromLua(1, 2), and sets sellNext or
 * payNext before any call meant to be paid.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.PlayStoreBilling;
import com.paypal.android.sdk.payments.PaymentActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.platform.PlatformUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private static final String GOOGLE_PAY =
			"{\"bill_id\":\"B1\",\"amount\":\"0.99\",\"goodsName\":\"Gems\",\"productId\":\"gem1\",\"purchaseType\":\"google\"}";
	private static final String PAYPAL_PAY =
			"{\"bill_id\":\"B2\",\"amount\":\"4.99\",\"goodsName\":\"Gem Box\",\"purchaseType\":\"paypal\"}";

	/**
	 * Splitting with limit -1 keeps trailing empty pieces, so "x a x" split on "x" gives three
	 * pieces and a count of 2. Pattern.quote makes regex characters in the text match literally.
	 */
	private static int count(String text) {
		return Device.out().split(Pattern.quote(text), -1).length - 1;
	}

	@Test
	public void unpaidGooglePlayPurchaseCallsBackEmptyAndEndsThePurchase() throws Exception {
		Device.launch(true);
		Device.run(() -> PlatformUtils.SdkInitFromLua(1, 2));
		Device.run(() -> PlatformUtils.SdkPayFromLua(GOOGLE_PAY, 5));
		assertEquals("", Device.lua(5));

		// The same bill reaches the purchase screen again, which shows the first unpaid purchase
		// was ended rather than left running.
		Device.run(() -> PlatformUtils.SdkPayFromLua(GOOGLE_PAY, 6));
		assertEquals("", Device.lua(6));
		assertEquals(2, count("Play Store purchase screen: not paid"));
	}

	@Test
	public void secondPurchaseWhileOneRunsReturnsAtOnce() throws Exception {
		Device.launch(true);
		Device.run(() -> PlatformUtils.SdkInitFromLua(1, 2));
		// Both calls run outside Device.run, so the second call meets the first still running and
		// returns 0. The screen count and the value for 5 are checked only after the empty
		// Device.run below.
		PlatformUtils.SdkPayFromLua(GOOGLE_PAY, 5);
		assertEquals(0, PlatformUtils.SdkPayFromLua(GOOGLE_PAY, 6));
		Device.run(() -> {});

		assertTrue(Device.out().contains("sdk_pay in pay"));
		assertEquals(1, count("Play Store purchase screen"));
		assertEquals("", Device.lua(5));
		assertNull(Device.lua(6));
	}

	@Test
	public void soldPurchaseSignedByAnotherKeyIsRefusedAndNotConsumed() throws Exception {
		Device.launch(true);
		Device.run(() -> PlatformUtils.SdkInitFromLua(1, 2));
		// The stub then sells and signs with its own generated RSA key, which the app's key cannot
		// verify. So the app reports -1003 and the purchase stays in owned.
		PlayStoreBilling.sellNext = true;
		Device.run(() -> PlatformUtils.SdkPayFromLua(GOOGLE_PAY, 5));

		assertTrue(Device.out().contains("Play Store purchase screen: sold"));
		assertTrue(Device.out().contains("onIabPurchaseFinished Failure errcode -1003"));
		assertEquals("", Device.lua(5));
		assertEquals(1, PlayStoreBilling.owned.size());

		// The owned-purchase query meets the same signature, so nothing is consumed.
		Device.run(() -> PlatformUtils.SdkGetPlayerInfoFromLua(
				"{\"playerId\":\"p1\",\"serverId\":\"s1\",\"account\":\"a1\",\"playerName\":\"Hero\"}"));
		assertTrue(Device.out().contains("onQueryInventoryFinished 0"));
		assertFalse(Device.out().contains("Play Store consume"));
		assertEquals(1, PlayStoreBilling.owned.size());
	}

	@Test
	public void playerInfoSetsTheFieldsAndQueriesOwnedPurchases() throws Exception {
		Device.launch(true);
		Device.run(() -> PlatformUtils.SdkInitFromLua(1, 2));
		Device.run(() -> PlatformUtils.SdkGetPlayerInfoFromLua(
				"{\"playerId\":\"p1\",\"serverId\":\"s1\",\"account\":\"a1\",\"playerName\":\"Hero\"}"));
		PlatformUtils player = PlatformUtils.mPlatformUtils;
		assertEquals("p1 s1 a1 Hero", player.PlayerId + " " + player.ServerId + " " + player.Account + " " + player.PlayerName);
		assertTrue(Device.out().contains("onQueryInventoryFinished 0"));

		// PlayerId becomes p2 while Account stays a1 even though a2 is passed. The omitted
		// serverId and playerName keep s1 and Hero.
		Device.run(() -> PlatformUtils.SdkGetPlayerInfoFromLua("{\"playerId\":\"p2\",\"account\":\"a2\"}"));
		assertEquals("p2 s1 a1 Hero", player.PlayerId + " " + player.ServerId + " " + player.Account + " " + player.PlayerName);
	}

	@Test
	public void payPalPurchaseNotifiesThePayServerWhenPaid() throws Exception {
		Device.launch(true);
		Device.run(() -> PlatformUtils.SdkInitFromLua(1, 2));
		Device.run(() -> PlatformUtils.SdkPayFromLua(PAYPAL_PAY, 5));
		assertTrue(Device.out().contains("PayPal payment screen: not paid"));
		assertFalse(Device.out().contains("pay notify"));

		PaymentActivity.payNext = true;
		Device.run(() -> PlatformUtils.SdkPayFromLua(PAYPAL_PAY, 6));
		// The sign must be 32 lowercase hex digits. It must equal the MD5 of the prefix salt, bill
		// id, data and suffix salt, joined in that order.
		Matcher notify = Pattern.compile("pay notify rsa billno=B2&data=(.*)&sign=([0-9a-f]{32})").matcher(Device.out());
		assertTrue(notify.find());
		assertEquals(PlatformUtilsImpl.MD5("SIGN_SALT_PREFIX" + "B2" + notify.group(1) + "SIGN_SALT_SUFFIX"), notify.group(2));
	}
}
