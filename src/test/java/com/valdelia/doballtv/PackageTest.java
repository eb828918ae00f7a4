/*
 * Robolectric tests of the package screens: buying with too few points and with enough, listing a
 * bought package with its dates, and the top-up page. Accounts are built through the real screens
 * with the Screens helpers, each from a fresh device and e-mail. The numbers follow from the
 * server's data: GOAL-1003 adds 50 points, package 1 costs 300, and package 0 costs 30 (50 minus
 * the 20 left) and lasts one day.
 */
package com.valdelia.doballtv;

import static com.valdelia.doballtv.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackageTest {

	@Test
	public void buyPackageShowsPointsAndPackagesAndOffersTopUpWhenShort() {
		register("buyer-phone", "buyer@example.com");
		// The userid is read from the intent that MainActivity builds for buyPackage.
		String userid = chosen(main("buyer-phone"), R.id.menu_buypackage).getStringExtra("Userid");
		redeem(open(Redeem.class, userid), "GOAL-1003");
		// A second MainActivity is created so that its device check reads the points after the
		// redeem.
		buyPackage buy = open(buyPackage.class, chosen(main("buyer-phone"), R.id.menu_buypackage));
		assertEquals("จำนวนพอยท์ : 50", text(buy, R.id.yourpoint));
		ListView list = (ListView) buy.findViewById(R.id.listView);
		waitForItems(list, 2);
		assertEquals("ราคา : 300", text(row(list, 1), R.id.package_point));
		assertEquals("ระยะเวลาใช้งาน : 1 month", text(row(list, 1), R.id.package_period));

		// Position 1 costs 300 against 50 points, so the purchase is refused and the screen offers
		// to top up; pressing yes starts Topup with the same userid.
		assertEquals("คุณต้องการเติมพอยท์", buy(buy, 1));
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(userid, started(buy, Topup.class).getStringExtra("Userid"));

		assertEquals("คุณได้ซื้อ แพ็คเกจ หมายเลข : 1 เรียบร้อยแล้ว.", buy(buy, 0));
		press(AlertDialog.BUTTON_POSITIVE);
		started(buy, MainActivity.class);
		// Buying position 0 leaves 50 minus 30, the 20 that a new MainActivity reads.
		assertEquals("20", chosen(main("buyer-phone"), R.id.menu_buypackage).getStringExtra("mypoint"));

		click(buy, R.id.buypoint);
		started(buy, Topup.class);
	}

	@Test
	public void myPackageListsTheBoughtPackageWithItsDates() {
		accountWithPackage("subscriber-phone", "subscriber@example.com", "GOAL-1004");
		Intent intent = chosen(main("subscriber-phone"), R.id.menu_mypackage);
		// Holding the load before the screen opens lets loadWhileShowing run its background part
		// while the list is already on screen, and then check that the list and adapter agree on
		// the row count.
		List<Runnable> loading = holdLoading();
		myPackage mine = open(myPackage.class, intent);
		ListView list = (ListView) mine.findViewById(R.id.listView);
		loadWhileShowing(loading.get(0), list);
		waitForItems(list, 1);
		View row = row(list, 0);
		assertEquals("Package ID : 1", text(row, R.id.title_package));
		// Dates are computed from today, so the test passes on any day; expiry one day later
		// matches the one-day package bought at position 0.
		assertEquals("Package Start : " + LocalDate.now(), text(row, R.id.package_start));
		assertEquals("Package Expire : " + LocalDate.now().plusDays(1), text(row, R.id.package_expire));
	}

	@Test
	public void topupShowsTheUsersPointsUnpaidAndBackReturnsToMain() {
		register("topup-phone", "topup@example.com");
		Intent intent = chosen(main("topup-phone"), R.id.menu_topup);
		Topup topup = open(Topup.class, intent);
		String url = shadowOf((WebView) topup.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertEquals("http://media-server.example/sol_checktopup.php?user=" + intent.getStringExtra("Userid"), url);
		String page = JsonUtil.getJSONUrl(url);
		// The page is fetched straight from the URL the WebView was given, because Robolectric's
		// WebView loads nothing; passing page as the assert message prints it on failure.
		assertTrue(page, page.contains("Points: 0") && page.contains("unpaid"));

		topup.onBackPressed();
		started(topup, MainActivity.class);
	}
}
