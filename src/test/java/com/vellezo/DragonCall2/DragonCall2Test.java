/*
 * Checks that the app's launcher intent resolves to DragonCall2, and that once Host has launched
 * the game, the pay server URL in the resources points at a local loopback address.
 */
package com.vellezo.DragonCall2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.epicfuntech.StillandWar_Epic_Online_RPG.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DragonCall2Test {

	@Test
	public void launcherStartsGameOnThisMachine() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(DragonCall2.class.getName(), launcher.getComponent().getClassName());
		DragonCall2 game = Host.launch(launcher, true);
		assertTrue(game.getString(R.string.pay_url).startsWith("http://127.0.0.1:"));
	}
}
