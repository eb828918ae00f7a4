/*
 * Tests the first screens. A device the server knows gets MainActivity with three channels and the
 * full menu, and an unknown one is sent to Login. Login shows the server's message for a wrong
 * password and opens MainActivity for the right one.
 */
package com.valdelia.doballtv;

import static com.valdelia.doballtv.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void connectedDeviceSeesTheChannelsAndTheMenuAndANewOneLandsOnLogin() {
		// launcher-device is connected to an account in the server's data, so no sign-up is
		// needed.
		MainActivity main = main("launcher-device");
		GridView grid = (GridView) main.findViewById(R.id.gridView1);
		waitForItems(grid, 3);
		assertEquals(3, grid.getAdapter().getCount());
		Menu menu = shadowOf(main).getOptionsMenu();
		assertEquals("Schedule", menu.findItem(R.id.menu_schedule).getTitle());
		assertEquals("Top up", menu.findItem(R.id.menu_topup).getTitle());

		MainActivity other = main("a-new-phone");
		assertTrue(other.isFinishing());
		started(other, Login.class);
	}

	@Test
	public void loginShowsTheServersMessageForAWrongPasswordAndOpensMainForTheRightOne() {
		device("login-phone");
		Login login = open(Login.class, new Intent());
		type(login, R.id.EmailLogin, "demo@example.com");
		type(login, R.id.PassLogin, "wrong");
		click(login, R.id.btnLogin);
		assertEquals("Wrong e-mail or password", message(dialog()));

		type(login, R.id.PassLogin, "demo1234");
		// The right password connects login-phone, so the followed MainActivity passes its device
		// check and does not finish.
		click(login, R.id.btnLogin);
		MainActivity main = follow(login, MainActivity.class);
		assertTrue(!main.isFinishing());

		login = open(Login.class, new Intent());
		click(login, R.id.textRegister);
		started(login, Register.class);
	}
}
