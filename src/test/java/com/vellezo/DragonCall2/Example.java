package com.vellezo.DragonCall2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;
import com.vellezo.DragonCall2.googlebilling.GoogleBilling;
import com.vellezo.DragonCall2.ugamehome.FacebookFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the game as its host would, then calls it as the game's Lua scripts do: mvn -q test -Dtest=Example */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void play() throws Exception {
		DragonCall2 game = Host.launch(new Intent(), true);

		FacebookFragment.facebookLogin("game", "2", 1);
		// The Facebook login screen (a stand-in) answers with the profile the player logs in with.
		shadowOf(game).callOnActivityResult(Session.LOGIN_REQUEST_CODE, Activity.RESULT_OK,
				new Intent().putExtra("profile", "{\"id\":\"1001\",\"username\":\"knight\",\"gender\":\"male\"}"));
		System.out.println("Lua function 1 (facebookLogin) got: " + Host.lua(1));

		GoogleBilling.googleLogin("1001", "1001", "2", "knight", "eu", "1", 2);
		System.out.println("Lua function 2 (googleLogin) got: " + Host.lua(2));
	}
}
