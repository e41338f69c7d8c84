/*
 * Robolectric tests of Google sign-in as the game calls it with a callback id and reads the answer
 * back through lua(id). The stubs decide the path: without the Play services package a "Get Google
 * Play services" dialog shows. With the package but no Google account, the system's add-account
 * screen starts. Once an account exists, its name is the answer. Signing out forgets the
 * remembered account, so the next login looks at the device's accounts again.
 */
package com.vellezo.DragonCall2.ugamehome;

import static com.vellezo.DragonCall2.Host.idle;
import static com.vellezo.DragonCall2.Host.launch;
import static com.vellezo.DragonCall2.Host.lua;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.vellezo.DragonCall2.DragonCall2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

	/**
	 * The account type is com.google, which is the only type the PlusClient stub looks up.
	 */
	static final Account KNIGHT = new Account("knight@mail.example", "com.google");

	/**
	 * Installs the Play services package into Robolectric's package manager, which is the check
	 * the GooglePlayServicesUtil stub makes. It returns the AccountManager so a test can add or
	 * remove accounts through its shadow.
	 */
	private AccountManager deviceWithPlayServices() {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
		return AccountManager.get(RuntimeEnvironment.getApplication());
	}

	private void assertAddAccountStarted(DragonCall2 game) {
		idle();
		// This takes the next activity started for a result, so it fails if sign-in started none.
		assertEquals(Settings.ACTION_ADD_ACCOUNT, shadowOf(game).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void withoutPlayServicesShowsDialog() throws Exception {
		launch(new Intent(), true);
		// No package was installed here, so the check gives SERVICE_MISSING and the error dialog
		// appears.
		SignInActivity.googleLogin(20);
		idle();
		assertEquals("Get Google Play services", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void signInAnswersAccount() throws Exception {
		AccountManager accounts = deviceWithPlayServices();
		DragonCall2 game = launch(new Intent(), true);
		SignInActivity.googleLogin(21);
		assertAddAccountStarted(game);
		shadowOf(accounts).addAccount(KNIGHT);
		// Once the account exists, answering the add-account screen with RESULT_OK lets the retry
		// connect with KNIGHT.
		shadowOf(game).callOnActivityResult(1, Activity.RESULT_OK, null);
		assertEquals(KNIGHT.name, lua(21));
		// The second login gets the same name without another add-account screen.
		SignInActivity.googleLogin(22);
		assertEquals(KNIGHT.name, lua(22));
	}

	@Test
	public void loginOutClearsAccountAndReconnects() throws Exception {
		AccountManager accounts = deviceWithPlayServices();
		shadowOf(accounts).addAccount(KNIGHT);
		DragonCall2 game = launch(new Intent(), true);
		// The account is on the device before launch, so after this sign-out the login at id 23
		// answers with its name.
		SignInActivity.googleLoginOut("knight");
		SignInActivity.googleLogin(23);
		assertEquals(KNIGHT.name, lua(23));
		// With no accounts left, the next login starts add-account only because sign-out also
		// dropped the remembered name.
		shadowOf(accounts).removeAllAccounts();
		SignInActivity.googleLoginOut("knight");
		SignInActivity.googleLogin(24);
		assertAddAccountStarted(game);
	}
}
