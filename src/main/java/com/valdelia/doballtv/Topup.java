/*
 * Shows a full-screen web page with JavaScript enabled for the user id passed in the "Userid"
 * extra. Pressing back replaces this screen with a new MainActivity.
 */
package com.valdelia.doballtv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

@SuppressLint("SetJavaScriptEnabled")
public class Topup extends Activity {
	WebView webview;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_topup);
		webview = (WebView) findViewById(R.id.webView1);
		webview.getSettings().setJavaScriptEnabled(true);
		// The starting intent must carry extras, because getExtras() is dereferenced directly.
		// Uri.encode escapes characters such as spaces or '&' so they stay inside the user
		// parameter.
		String userid = getIntent().getExtras().getString("Userid");
		webview.loadUrl("http://media-server.example/sol_checktopup.php?user="+Uri.encode(userid));
	}
	
	/**
	 * Finishes this activity and starts a new MainActivity, instead of returning to whatever
	 * screen opened it.
	 */
	public void onBackPressed() {
	    finish();
	    Intent newActivity = new Intent(this, MainActivity.class);
	    startActivity(newActivity);
	}
}
