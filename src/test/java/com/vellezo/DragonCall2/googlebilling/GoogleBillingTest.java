/*
 * Drives GoogleBilling through DragonCall2 as the Lua scripts would. Answers are read from the Lua
 * bridge through Host.lua, and server requests through GameServer.received. Each case launches the
 * game with or without the billing service bound, logs in with googleLogin, and checks one path.
 * The paths are: a Facebook report sent only for loginState "1", setup-failure dialogs, cancelled
 * or unverified purchases answering FALSE, a paid purchase answering its params, being logged and
 * consumed, and the receipt posted to the pay server.
 */
package com.vellezo.DragonCall2.googlebilling;

import static com.vellezo.DragonCall2.Host.idle;
import static com.vellezo.DragonCall2.Host.launch;
import static com.vellezo.DragonCall2.Host.lua;
import static com.vellezo.DragonCall2.Host.until;
import static gameserver.GameServer.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.PlayStoreBilling;

import com.epicfuntech.StillandWar_Epic_Online_RPG.R;
import com.vellezo.DragonCall2.DragonCall2;
import com.vellezo.DragonCall2.HttpClientUtil;
import com.vellezo.DragonCall2.trivialdrivesample.util.IabResult;
import com.vellezo.DragonCall2.trivialdrivesample.util.Purchase;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingTest {

	/**
	 * The answer expected for every cancelled or unverified purchase.
	 */
	static final String FALSE = "{\"status\":\"false\"}";

	/**
	 * Waits until Lua function callback gets "success", so later calls run with a logged-in
	 * player.
	 */
	private DragonCall2 login(String loginState, int callback) throws Exception {
		DragonCall2 game = launch(new Intent(), true);
		GoogleBilling.googleLogin("1001", "1001", "2", "knight", "eu", loginState, callback);
		assertEquals("success", lua(callback));
		return game;
	}

	@Test
	public void onlyNewPlayerLoginReportsFacebookData() throws Exception {
		// received is static and shared across tests, so any earlier report is removed before its
		// absence is checked.
		received.remove("fb/report");
		DragonCall2 game = launch(new Intent(), true);
		new HttpClientUtil().getRequest(game.getString(R.string.login_fb), Map.<String, Object>of("fb_id", "1001", "gender", "female"));
		login("0", 6);
		// Absence cannot be polled for, so this fixed wait gives any report from the "0" login
		// time to arrive.
		Thread.sleep(500);
		assertFalse(received.containsKey("fb/report"));
		login("1", 7);
		assertTrue(until(() -> received.containsKey("fb/report")));
		JSONObject report = new JSONObject(received.get("fb/report").get("data"));
		// The server was given gender "female" above, and the report carries it as "F".
		assertEquals("F", report.getString("gender"));
		assertEquals("1001", report.getString("user_id"));
	}

	@Test
	public void withoutBillingServiceSetupFailsAndPayShowsNotice() throws Exception {
		launch(new Intent(), false);
		GoogleBilling.googleLogin("1001", "1001", "2", "knight", "eu", "0", 9);
		idle();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Problem setting up"));
		GoogleBilling.onPayClick("swepicolrpg_002", "9.99", 10);
		idle();
		assertEquals("notice", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void unpaidOrTamperedPurchaseAnswersFalse() throws Exception {
		DragonCall2 game = login("0", 17);
		GoogleBilling.onPayClick("swepicolrpg_002", "9.99", 8);
		idle();
		// The cancel is delivered under whatever request code the purchase screen was started
		// with.
		shadowOf(game).callOnActivityResult(shadowOf(game).getLastIntentSenderRequest().requestCode, Activity.RESULT_CANCELED, null);
		assertEquals(FALSE, lua(8));

		GoogleBilling.onPayClick("swepicolrpg_002", "9.99", 18);
		idle();
		// Even with RESULT_OK, data whose signature the app's key does not verify must answer
		// FALSE.
		shadowOf(game).callOnActivityResult(GoogleBilling.RC_REQUEST, Activity.RESULT_OK, new Intent()
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"swepicolrpg_002\"}").putExtra("INAPP_DATA_SIGNATURE", "c2ln"));
		assertEquals(FALSE, lua(18));
	}

	@Test
	public void paidPurchaseAnswersParamsAndLogsEvents() throws Exception {
		login("1", 19);
		GoogleBilling.onPayClick("swepicolrpg_002", "9.99", 20);
		idle();
		GoogleBilling.mHelper.flagEndAsync(); // as the purchase screen's answer does
		// Calls the purchase listener directly with a success, bypassing the signature check, so
		// that everything after a verified purchase can be observed.
		GoogleBilling.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "Success"),
				new Purchase("{\"orderId\":\"12\",\"productId\":\"swepicolrpg_002\",\"purchaseToken\":\"t12\"}", "c2ln"));
		JSONObject answer = new JSONObject(lua(20));
		assertEquals("success", answer.getString("status"));
		assertEquals("knight", answer.getJSONObject("params").getString("rolename"));
		assertTrue(until(() -> ShadowLog.getLogsForTag("AppEventsLogger").toString().contains("purchased 9.99")));
		assertTrue(ShadowLog.getLogsForTag("MobileAppTracker").get(0).msg.contains("item=swepicolrpg_002"));
		assertTrue(until(() -> PlayStoreBilling.consumeAsked.contains("t12"))); // so it can be bought again
	}

	@Test
	public void receiptGoesToPayServer() throws Exception {
		login("0", 21);
		// The zone "eu" expected below comes from the googleLogin call made in login.
		GoogleBilling.connToNodeJsVoid("{\"orderId\":\"12\"}", "c2ln");
		assertEquals("{\"orderId\":\"12\"}", received.get("plat/google").get("json"));
		assertEquals("eu", received.get("plat/google").get("zone"));
	}
}
