/*
 * launch drives one start-up the way a user meets it and prints the result; print walks the view
 * tree depth-first. A list is printed from its adapter's items, not from its child views, so rows
 * that were never laid out still appear.
 */
package com.valdelia.doballtv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servers.ServerStandIn;

/**
 * The host's part of starting the app: Robolectric stands in for the phone. It gives the device an ANDROID_ID
 * (-Ddevice=..., by default the stand-in's demo device), starts the servers' stand-in and points the app at it,
 * starts the launcher activity as Android would, lets the loading finish and prints what the screen shows.
 * Not a test: run it with mvn test -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		ServerStandIn.start();
		Screens.device(System.getProperty("device", "launcher-device"));
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity screen = Screens.open(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
		// A launcher screen that finishes at once, as MainActivity does for a device the server
		// doesn't know, has started its next screen; that screen is opened in its place. Only one
		// such hop is followed.
		if (screen.isFinishing()) {
			Intent next = shadowOf(screen).getNextStartedActivity();
			screen = Screens.open(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		}
		// The main looper is idled every 50 ms for a fixed five seconds so that background loads
		// post their results; the loop never ends early, even when loading is done.
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
		print(screen.getWindow().getDecorView(), "  ");
		Menu menu = shadowOf(screen).getOptionsMenu();
		// menu is null when the screen has no options menu, and then nothing is printed.
		for (int i = 0; menu != null && i < menu.size(); i++) {
			System.out.println("  menu: " + menu.getItem(i).getTitle());
		}
	}

	private static void print(View view, String indent) {
		// Lists are checked before ViewGroup because an AdapterView is a ViewGroup too; the cast
		// requires each adapter item to be a Map.
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			System.out.println(indent + "list of " + list.getAdapter().getCount() + ":");
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				System.out.println(indent + "  " + ((Map<?, ?>) list.getAdapter().getItem(i)).values());
			}
		} else if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText()
					+ (text.getHint() == null ? "" : " [" + text.getHint() + "]"));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
		}
	}
}
