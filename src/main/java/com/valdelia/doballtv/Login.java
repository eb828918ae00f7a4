/*
 * Sign-in screen. The button posts the typed e-mail and password, with the device's ANDROID_ID as
 * gsf, to the login script and parses status, title and message from the JSON reply. On "success"
 * it finishes itself and opens MainActivity; otherwise it shows the server's title and message in
 * a dialog. The underlined text finishes this screen and opens Register instead, and because Login
 * finishes first in both cases, it leaves the back stack.
 */
package com.valdelia.doballtv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {

	EditText email;
	EditText pass;

	Button btnLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);

		// Find Value Layout
		email = (EditText)findViewById(R.id.EmailLogin);
		pass = (EditText)findViewById(R.id.PassLogin);
		btnLogin = (Button)findViewById(R.id.btnLogin);
		TextView textRegister = (TextView) findViewById(R.id.textRegister);

		// Make TextView Click able and Underline
		SpannableString content = new SpannableString("Create an account");
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		textRegister.setText(content);

		textRegister.setOnClickListener(new TextView.OnClickListener()
		{
			public void onClick(View arg0)
			{
				finish();

				//เรียกหน้า Register
				Intent register = new Intent(Login.this, Register.class);
				startActivity(register);
			}
		});

		btnLogin.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View arg0)
			{
				// Send And Receive
				String url = "http://app-server.example/sol_login.php";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("checkEmail", email.getText().toString()));
				params.add(new BasicNameValuePair("checkPass", pass.getText().toString()));
				// MainActivity looks this device up by the same id, so a successful login here is
				// what lets it past its device check.
				params.add(new BasicNameValuePair("gsf", DeviceInfo.getAndroidId(Login.this)));
				// The call blocks the main thread until the reply arrives; an unreachable server
				// gives "".
				String resultServer = JsonUtil.getHttpPost(url, params);

				// Default Value
				String successStatus = null;
				String txtTitle = null;
				String txtMessage = null;

				try
				{
					// An empty or non-JSON reply, or one missing a key, throws here; the fields
					// read before the throw keep their values and the rest stay null.
					JSONObject c = new JSONObject(resultServer);
					successStatus = c.getString("status");
					txtTitle = c.getString("title");
					txtMessage = c.getString("message");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

				// Comparing from the literal side copes with a null status: a failed parse falls
				// to the dialog, which then shows whatever title and message were read, null where
				// none were.
				if ("success".equals(successStatus))
				{
					finish();

					//เรียกหน้าหลัก
					Intent gotomain = new Intent(Login.this, MainActivity.class);
					startActivity(gotomain);
				}
				else
				{
					AlertDialog.Builder ad = new AlertDialog.Builder(Login.this);
					ad.setTitle(txtTitle);
					ad.setIcon(android.R.drawable.btn_star_big_on);
					ad.setPositiveButton("Close", null);
					ad.setMessage(txtMessage);
					ad.show();
				}
			}
		});
	}
}
