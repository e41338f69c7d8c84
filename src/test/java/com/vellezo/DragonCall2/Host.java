package com.vellezo.DragonCall2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBilling;
import com.epicfuntech.StillandWar_Epic_Online_RPG.R;

import gameserver.GameServer;

import java.util.concurrent.Callable;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The host's part: starts the game-server stand-in, registers the Play Store's billing stand-in (or none), launches the game. */
public class Host {

	public static DragonCall2 launch(Intent intent, boolean playStore) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		GameServer.start(app.getString(R.string.pay_url));
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		if (playStore) {
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(bind.getPackage(), "Billing"), new PlayStoreBilling(app));
		} else {
			shadowOf(app).declareActionUnbindable(bind.getAction());
		}
		return Robolectric.buildActivity(DragonCall2.class, intent).setup().get();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the UI thread until done holds, five seconds at most. */
	public static boolean until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			idle();
			Thread.sleep(50);
		}
		return done.call();
	}

	/** What Lua function id was given. */
	public static String lua(int id) throws Exception {
		until(() -> Cocos2dxLuaJavaBridge.given.containsKey(id));
		return Cocos2dxLuaJavaBridge.given.get(id);
	}
}
