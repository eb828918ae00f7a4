/*
 * Robolectric tests of account flows against the local HTTP server that Screens starts: sign-up
 * checks, the refusal of a second account for one e-mail, login from a second device, and a
 * promotion code that counts once. The server keeps accounts, devices and used codes in memory for
 * the whole JVM, so each test uses its own device ids, e-mails and codes and doesn't see another
 * test's data.
 */
package com.valdelia.doballtv;

import static com.valdelia.doballtv.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void registerRefusesBadInputAndMakesEachAccountOnce() {
		device("register-phone");
		Register register = open(Register.class, new Intent());
		assertEquals("รหัสผ่าน 2 ครั้งไม่ตรงกัน", signUp(register, "fan@example.com", "se&cret=1", "other"));
		assertEquals("กรุณากรอกข้อมูลให้ครบ", signUp(register, "fan@example.com", "", ""));
		assertEquals("\"fan.example.com\" is not an e-mail address", signUp(register, "fan.example.com", "se&cret=1", "se&cret=1"));
		Register signUpScreen = register;
		// The copy into signUpScreen gives the lambda an effectively final variable; while
		// offline, the request cannot connect and the Register screen answers with its own dialog.
		offline(() -> signUp(signUpScreen, "fan@example.com", "se&cret=1", "se&cret=1"));
		assertEquals("ติดต่อผู้ดูแลระบบ", message(dialog()));
		assertEquals("Welcome, fan@example.com: this device is connected", signUp(register, "fan@example.com", "se&cret=1", "se&cret=1"));
		press(AlertDialog.BUTTON_POSITIVE);
		// Following the MainActivity that Register started and seeing it not finish shows the
		// server now reports this device as connected.
		assertFalse(follow(register, MainActivity.class).isFinishing());
		assertFalse(main("register-phone").isFinishing());

		// On a second device, sign-up with the same e-mail is refused, but logging in connects
		// this device to the existing account.
		device("second-phone");
		assertEquals("fan@example.com has an account already: log in",
				signUp(open(Register.class, new Intent()), "fan@example.com", "x1", "x1"));
		Login login = open(Login.class, new Intent());
		type(login, R.id.EmailLogin, "fan@example.com");
		type(login, R.id.PassLogin, "se&cret=1");
		click(login, R.id.btnLogin);
		started(login, MainActivity.class);

		register = open(Register.class, new Intent());
		click(register, R.id.textLogin);
		started(register, Login.class);
	}

	@Test
	public void redeemAddsACodesPointsOnce() {
		register("redeem-phone", "redeemer@example.com");
		MainActivity main = main("redeem-phone");
		shadowOf(main).clickMenuItem(R.id.menu_redeem);
		Redeem redeem = follow(main, Redeem.class);
		type(redeem, R.id.Redeem14, "GOAL-1002");
		// The offline attempt must not use up the code, so the next attempt with it still
		// succeeds.
		offline(() -> click(redeem, R.id.Active));
		assertEquals("เติม promotion code เรียบร้อยแล้ว", redeem(redeem, "GOAL-1002"));
		press(AlertDialog.BUTTON_POSITIVE);
		// A fresh MainActivity rereads the points: a new account's 0 plus the code's 50.
		assertEquals("50", chosen(follow(redeem, MainActivity.class), R.id.menu_buypackage).getStringExtra("mypoint"));

		// A reused code, an unknown code and a userid the server doesn't know each get their own
		// message.
		assertEquals("ไม่สามารถทำรายการนี้ได้ กรุณาตรวจสอบ CODE แล้วลองใหม่อีกครั้ง", redeem(redeem, "GOAL-1002"));
		assertEquals("กรุณาตรวจสอบรหัสบัตร", redeem(redeem, "GOAL-0000"));
		assertEquals("ไม่สามารถทำรายการนี้ได้ กรุณาตรวจสอบ Internet แล้วลองใหม่อีกครั้ง",
				redeem(open(Redeem.class, "no-such-user"), "GOAL-1005"));
	}
}
