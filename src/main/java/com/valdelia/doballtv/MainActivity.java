/*
 * Home screen for a connected device. onCreate posts the ANDROID_ID to the device-check script and
 * goes on only when the status is "connect", keeping the returned points and userid; any other
 * outcome finishes it and opens Login. The options menu swaps the SportTv or Schedule fragment
 * into the content view, or starts another screen with the userid, plus the points for buyPackage.
 * Points and userid are read once per onCreate, so only a new MainActivity sees changed values.
 */
package com.valdelia.doballtv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {

	// Required Data
	private String mypoints = null, userid = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Who this device belongs to
		String url = "http://app-server.example/sol_checkdevice.php";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("gsf", DeviceInfo.getAndroidId(this)));
		String resultServer = JsonUtil.getHttpPost(url, params);

		String status = null;
		try {
			JSONObject c = new JSONObject(resultServer);
			status = c.getString("status");
			// optString gives "" for a missing key, so only status is required; if status is
			// missing the parse stops there and points and userid stay null.
			mypoints = c.optString("pointnow");
			userid = c.optString("userid");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A null status (from an empty or bad reply), "not_connect" or any other value sends the
		// user to Login; the return keeps a finishing activity from adding its fragment.
		if (!"connect".equals(status)) {
			// กลับหน้าไป Login
			finish();
			startActivity(new Intent(MainActivity.this, Login.class));
			return;
		}

		// A restored activity gets its fragment back from the saved state, so a new one is added
		// only on a fresh start.
		if (savedInstanceState == null) {
			show(new SportTv());
		}
	}

	private void show(Fragment screen) {
		// replace removes whatever fragment held android.R.id.content, so one screen shows at a
		// time.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, screen).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_sporttv) {
			show(new SportTv());
		} else if (id == R.id.menu_schedule) {
			show(new Schedule());
		} else if (id == R.id.menu_mypackage) {
			open(myPackage.class);
		} else if (id == R.id.menu_buypackage) {
			open(buyPackage.class);
		} else if (id == R.id.menu_redeem) {
			open(Redeem.class);
		} else if (id == R.id.menu_topup) {
			open(Topup.class);
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void open(Class<?> screen) {
		Intent intent = new Intent(MainActivity.this, screen);
		intent.putExtra("Userid", userid);
		if (screen == buyPackage.class) {
			intent.putExtra("mypoint", mypoints);
		}
		startActivity(intent);
	}
}
