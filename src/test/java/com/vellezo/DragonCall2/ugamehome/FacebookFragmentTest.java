/*
 * Tests FacebookFragment through DragonCall2. Login starts the com.facebook.LOGIN activity and is
 * answered by feeding a profile to onActivityResult. Dialogs are answered by clicking their
 * buttons. Results are read from toasts, GameServer.received and the Lua bridge's given map. Gift
 * requests are checked end to end: one is sent, the game is relaunched with its id in request_ids,
 * and the joined gift data is read back.
 */
package com.vellezo.DragonCall2.ugamehome;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static com.vellezo.DragonCall2.Host.idle;
import static com.vellezo.DragonCall2.Host.launch;
import static com.vellezo.DragonCall2.Host.lua;
import static gameserver.GameServer.received;
import static org.cocos2dx.lib.Cocos2dxLuaJavaBridge.given;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.vellezo.DragonCall2.DragonCall2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FacebookFragmentTest {

	/**
	 * Waits for the Lua answer, so each test starts with a logged-in player and
	 * DragonCall2.userName set.
	 */
	private DragonCall2 login(int callback) throws Exception {
		DragonCall2 game = launch(new Intent(), true);
		FacebookFragment.facebookLogin("game", "2", callback);
		assertEquals("com.facebook.LOGIN", shadowOf(game).getNextStartedActivityForResult().intent.getAction());
		shadowOf(game).callOnActivityResult(Session.LOGIN_REQUEST_CODE, Activity.RESULT_OK,
				new Intent().putExtra("profile", "{\"id\":\"1001\",\"username\":\"knight\",\"gender\":\"male\"}"));
		lua(callback);
		return game;
	}

	/**
	 * Idles before the click so the dialog exists, and after it so the click's result is
	 * delivered.
	 */
	private void answerDialog(int button) {
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/** The game launched from a Facebook request link. */
	private void launchWithRequests(String requestIds) throws Exception {
		// request_ids holds a comma-separated list of ids, as the gift test shows by passing "5,"
		// before the real id.
		launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.example/game?request_ids=" + requestIds)), true);
	}

	@Test
	public void loginSendsProfileAndAnswersServerReply() throws Exception {
		login(11);
		assertEquals("male", received.get("login_fb").get("gender"));
		assertEquals("1001", new JSONObject(given.get(11)).getString("uid"));
		assertEquals("knight", DragonCall2.userName);
	}

	@Test
	public void inviteIsSentOrCancelled() throws Exception {
		login(31);
		FacebookFragment.sendRequest("game");
		answerDialog(BUTTON_POSITIVE);
		assertEquals("Request sent", getTextOfLatestToast());
		FacebookFragment.sendRequest("game");
		answerDialog(BUTTON_NEGATIVE);
		assertEquals("Request cancelled", getTextOfLatestToast());
	}

	@Test
	public void shareAnswersTrueWhenPosted() throws Exception {
		login(32);
		FacebookFragment.share("game", 12);
		answerDialog(BUTTON_POSITIVE);
		assertEquals("true", lua(12));
	}

	@Test
	public void giftRequestIsReadBackFromLaunchLink() throws Exception {
		DragonCall2 game = login(33);
		FacebookFragment.sendRequest1("1001", "2", "knight");
		answerDialog(BUTTON_POSITIVE);
		String id = String.valueOf(WebDialog.lastId);
		// The list puts id 5 ahead of the sent request's id, and the answer must still carry the
		// sent request's data.
		launchWithRequests("5," + id);
		FacebookFragment.getRequestData(13);
		String androidId = Settings.Secure.getString(game.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The expected answer joins, with "@123321@", the device id, the three values given to
		// sendRequest1, two "1001" values and the request id.
		assertEquals(String.join("@123321@", androidId, "1001", "2", "knight", "1001", "1001", id), lua(13));
	}

	@Test
	public void requestWithoutGiftDataIsAnError() throws Exception {
		login(34);
		FacebookFragment.sendRequest("game");
		answerDialog(BUTTON_POSITIVE);
		// A request sent with plain sendRequest carries no gift data. Reading it back must show an
		// error toast and never answer Lua function 14.
		launchWithRequests(String.valueOf(WebDialog.lastId));
		FacebookFragment.getRequestData(14);
		idle();
		assertEquals("Error getting request info", getTextOfLatestToast());
		assertFalse(given.containsKey(14));
	}
}
