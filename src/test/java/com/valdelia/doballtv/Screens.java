/*
 * Test helpers that drive the app's screens as a user would, on Robolectric's main looper. Every
 * action that can post work (click, tap, press) idles the looper afterwards, and waitFor keeps
 * idling while background loads finish. The static initialiser starts ServerStandIn once per JVM
 * before any helper runs. device sets the ANDROID_ID the app sends, so register, redeem, buy and
 * accountWithPackage build server-side state through real screens. Dialog helpers read the latest
 * AlertDialog, so each must run right after the action that shows one.
 */
package com.valdelia.doballtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import servers.ServerStandIn;

/** What a user does on the screens, for the tests: the app runs against the servers' stand-in. */
final class Screens {

	static {
		try {
			ServerStandIn.start();
		} catch (Exception e) {
			// Wrapping the checked exception makes class initialisation fail, so every test
			// touching Screens fails if the server can't start.
			throw new IllegalStateException(e);
		}
	}

	/** The device the app runs on, known to the servers by its ANDROID_ID. */
	static void device(String androidId) {
		// DeviceInfo.getAndroidId reads this same setting, so screens created after this call act
		// as this device.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, androidId);
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup runs create, start, postCreate, resume and visible, so the screen returned is
		// fully shown with its first layout done.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static <T extends Activity> T open(Class<T> screen, String userid) {
		return open(screen, new Intent().putExtra("Userid", userid));
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** Opens the screen that the given one started last, with its intent. */
	static <T extends Activity> T follow(Activity from, Class<T> expected) {
		return open(expected, started(from, expected));
	}

	/** The intent of the screen that the given one started last, which must be the expected one. */
	static Intent started(Activity from, Class<?> expected) {
		// getNextStartedActivity consumes the intent it returns, so a second call for the same
		// start finds nothing.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("started " + (intent == null ? "nothing" : intent.getComponent().getClassName()),
				intent != null && intent.getComponent().getClassName().equals(expected.getName()));
		return intent;
	}

	/** Runs the main thread until the background loading makes done true. */
	static void waitFor(BooleanSupplier done) {
		// Fifteen seconds bounds the wait. The looper is idled before each check so that posted
		// results land first, and the 20 ms sleep gives background threads time.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Holds the screens' background loading from here on: each waits in the list until the test runs it. */
	static List<Runnable> holdLoading() {
		List<Runnable> held = new ArrayList<>();
		// Every AsyncTask background part submitted after this is added to held instead of run,
		// since held::add acts as the executor.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return held;
	}

	/** Does a held loading's background part while the list shows: the list must show no row it wasn't told of. */
	static void loadWhileShowing(Runnable loading, AdapterView<?> list) {
		loading.run();
		// list.getCount is the count the list was last told of; if the adapter changed without
		// notifying it, the two counts differ and the assert fails.
		assertEquals("the list is told of each row it shows", list.getCount(), list.getAdapter().getCount());
	}

	/** Does what a user does while the servers can't be reached, as on a network failure. */
	static void offline(Runnable action) {
		// With the proxy port set to 1, where the server does not listen, connections fail as on a
		// network failure; finally puts the old port back even if the action throws.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			action.run();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	static void waitForItems(AdapterView<?> list, int count) {
		// The >= comparison lets a list holding more than count items pass at once.
		waitFor(() -> list.getAdapter().getCount() >= count);
	}

	/** The row a list shows at position, as its adapter makes it. */
	static View row(AdapterView<?> list, int position) {
		// Passing null as convertView makes the adapter build a fresh row, so a row can be read
		// even if the list never laid it out.
		return list.getAdapter().getView(position, null, list);
	}

	static void tap(AdapterView<?> list, int position) {
		// The position also serves as the row id; the click reaches the list's
		// OnItemClickListener.
		list.performItemClick(row(list, position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static MainActivity main(String androidId) {
		// MainActivity checks the device in onCreate, so the id is set first; an unknown id gives
		// a finishing activity.
		device(androidId);
		return open(MainActivity.class, new Intent());
	}

	/** Picks an item of MainActivity's menu: the intent of the screen it starts. */
	static Intent chosen(MainActivity main, int item) {
		// The started intent is consumed here, and it is null for items that only swap fragments.
		shadowOf(main).clickMenuItem(item);
		return shadowOf(main).getNextStartedActivity();
	}

	/** Fills the Register screen and confirms: the message of the dialog that answers. */
	static String signUp(Register register, String email, String pass, String confirm) {
		type(register, R.id.EmailRegister, email);
		type(register, R.id.PassFirst, pass);
		type(register, R.id.PassConfirm, confirm);
		click(register, R.id.textButton);
		// press acts on the dialog the click showed; message then reads whichever dialog is
		// latest, the answer shown after that press.
		press(AlertDialog.BUTTON_POSITIVE);
		return message(dialog());
	}

	/** A new account, made on the Register screen of this device. */
	static void register(String androidId, String email) {
		device(androidId);
		// The returned message is not checked.
		signUp(open(Register.class, new Intent()), email, "secret1", "secret1");
	}

	static String redeem(Redeem redeem, String code) {
		type(redeem, R.id.Redeem14, code);
		click(redeem, R.id.Active);
		return message(dialog());
	}

	/** Taps a package on buyPackage and confirms: the message of the dialog that answers. */
	static String buy(buyPackage screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// Waits for the two rows the package list has in these tests before tapping.
		waitForItems(list, 2);
		tap(list, position);
		press(AlertDialog.BUTTON_POSITIVE);
		return message(dialog());
	}

	/** A new account on this device, points from a promotion code and the one-day package bought with them: its userid. */
	static String accountWithPackage(String androidId, String email, String code) {
		register(androidId, email);
		// MainActivity is created twice so that the second device check sees the points the redeem
		// added.
		String userid = chosen(main(androidId), R.id.menu_buypackage).getStringExtra("Userid");
		redeem(open(Redeem.class, userid), code);
		buy(open(buyPackage.class, chosen(main(androidId), R.id.menu_buypackage)), 0);
		return userid;
	}

	/** Presses a button of the dialog showing last. */
	static void press(int which) {
		// getButton needs the dialog already shown; idling runs what the button's listener posts.
		dialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
