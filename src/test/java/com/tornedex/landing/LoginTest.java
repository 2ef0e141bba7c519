/*
 * Covers sign-in, remembered credentials and sign-out through Landing_Activity, TabIndex_Activity
 * and the settings tab, against the stub backend. signIn fills the business code, user name and
 * password fields and presses the landing button. The tests then poll for the screen to finish or
 * for a toast, and check what sign-in stored in prefs() and which screen was started next.
 */
package com.tornedex.landing;

import static com.tornedex.TestBackend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.tornedex.R;
import com.tornedex.stub.Backend;
import com.tornedex.tab.ECard_Activity;
import com.tornedex.tab.MySetting_Activity;
import com.tornedex.tab.TabIndex_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private Landing_Activity signIn(String password) {
		// start() is used rather than login(), because the sign-in under test is the one done
		// through the screen.
		start();
		Landing_Activity a = Robolectric.buildActivity(Landing_Activity.class).setup().get();
		type(a, R.id.editID, CODE);
		type(a, R.id.editUsename, USER);
		type(a, R.id.editPassword, password);
		click(a, R.id.landing);
		return a;
	}

	@Test
	public void signsInAndOpensTheHomeTabs() {
		Landing_Activity a = signIn(PASSWORD);
		waitFor(a::isFinishing);
		assertEquals("活力健身俱乐部", prefs().getString("businessName", null));
		assertEquals("k3y-5ign-10001", prefs().getString("signKey", null));
		assertEquals(1, prefs().getInt("type", -1));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(TabIndex_Activity.class.getName(), next.getComponent().getClassName());

		TabIndex_Activity home = Robolectric.buildActivity(TabIndex_Activity.class, next).setup().get();
		TabHost tabs = home.findViewById(android.R.id.tabhost);
		assertEquals(4, tabs.getTabWidget().getChildCount());
		// The first tab hosts the e-card screen under the tag tab1 in the local activity manager.
		ECard_Activity card = (ECard_Activity) home.getLocalActivityManager().getActivity("tab1");
		assertEquals("总店", ((TextView) card.findViewById(R.id.textBranch)).getText().toString());
	}

	@Test
	public void remembersThePasswordAndSignsInByItself() {
		start();
		Landing_Activity a = Robolectric.buildActivity(Landing_Activity.class).setup().get();
		type(a, R.id.editID, CODE);
		type(a, R.id.editUsename, USER);
		type(a, R.id.editPassword, PASSWORD);
		((CheckBox) a.findViewById(R.id.checkRemember)).setChecked(true);
		((CheckBox) a.findViewById(R.id.checkAuto)).setChecked(true);
		click(a, R.id.landing);
		waitFor(a::isFinishing);
		// signKey is removed after the first sign-in, so its return proves that the second
		// Landing_Activity signed in again by itself, with no click.
		prefs().edit().remove("signKey").commit();

		Landing_Activity again = Robolectric.buildActivity(Landing_Activity.class).setup().get();
		// The password field must already be filled from the remembered value when the screen is
		// built, before the automatic sign-in finishes it.
		assertEquals(PASSWORD, ((TextView) again.findViewById(R.id.editPassword)).getText().toString());
		waitFor(again::isFinishing);
		assertNotNull(prefs().getString("signKey", null));
	}

	@Test
	public void refusesAWrongPasswordAndStays() {
		Landing_Activity a = signIn("wrong");
		waitForToast("商家码、用户名或密码错误");
		assertFalse(a.isFinishing());
		assertNull(prefs().getString("signKey", null));
	}

	@Test
	public void refusesEmptyFields() {
		start();
		Landing_Activity a = Robolectric.buildActivity(Landing_Activity.class).setup().get();
		// Fields are checked in order: with everything empty, the business-code toast appears;
		// with only the code filled, the user-name toast appears.
		click(a, R.id.landing);
		waitForToast(text(R.string.userNum_nil_toast));
		type(a, R.id.editID, CODE);
		click(a, R.id.landing);
		waitForToast(text(R.string.userName_nil_toast));
	}

	@Test
	public void signsOutFromTheSettingsTab() {
		Backend b = login();
		assertEquals(1, b.sessions.size());
		// The mysetting extra QueryOP makes the home screen open on tab index 3, where the
		// settings screen lives under tab4.
		Intent intent = new Intent().putExtra("mysetting", "QueryOP");
		TabIndex_Activity home = Robolectric.buildActivity(TabIndex_Activity.class, intent).setup().get();
		TabHost tabs = home.findViewById(android.R.id.tabhost);
		assertEquals(3, tabs.getCurrentTab());
		MySetting_Activity settings = (MySetting_Activity) home.getLocalActivityManager().getActivity("tab4");
		click(settings, R.id.btnCancel);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		click(dialog.findViewById(R.id.btnSure));
		// Signing out must end the single backend session, start Landing_Activity and leave no
		// saved password under editPassword.
		waitFor(() -> b.sessions.isEmpty());
		assertEquals(Landing_Activity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertNull(prefs().getString("editPassword", null));
	}
}
