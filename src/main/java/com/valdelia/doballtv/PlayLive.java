/*
 * Plays one live stream chosen by the "LiveID" extra. It posts that id and the device id to the
 * play script, then reads the JSON reply in onCreate. The reply's playlink decides the route: no
 * link shows a toast, "not_connect" goes to Login, "date_expire" goes to buyPackage with the
 * returned points and user id, and any other value is played fullscreen in landscape. Playback
 * starts only from the prepared callback, after the progress bar is hidden.
 */
package com.valdelia.doballtv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayLive extends Activity {

	/**
	 * Spinner shown while the stream buffers; it is hidden once the player is prepared.
	 */
	private ProgressBar prog = null;
	/**
	 * Kept so the anonymous error listener can build its toast.
	 */
	private Context ctx = null;
	private VideoView video = null;
	
	// Required Data
	private String mypoints=null,userid=null;
	
	/**
	 * The whole play request runs inside onCreate, so the screen only appears after the server has
	 * replied.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Fullscreen without title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
	    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Allow network calls on the main thread
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
	      // permitAll lifts the thread policy limits, so the blocking HTTP post below can run
	      // inside onCreate.
	      StrictMode.ThreadPolicy policy = 
	              new StrictMode.ThreadPolicy.Builder().permitAll().build();
	      StrictMode.setThreadPolicy(policy);
	    }
		
		// Build Device Id
		String GSF = DeviceInfo.getAndroidId(this);

		// เรียกใช้ค่าที่ส่งมา
		Bundle extras = getIntent().getExtras();
		String liveid = extras.getString("LiveID"); // LiveID
		
		String url = "http://app-server.example/sol_play.php"; // Send Script
		List<NameValuePair> params = new ArrayList<NameValuePair>(); //Get PlayID
		// The server keys the request by "playid" plus "gsf", the Android id read above.
		params.add(new BasicNameValuePair("playid", liveid));
		params.add(new BasicNameValuePair("gsf", GSF));
		String resultServer = JsonUtil.getHttpPost(url, params); // JSON
		
		// Declare Data String
		String playlink = null,playtype = null;

		JSONObject c = null;
		try {
			c = new JSONObject(resultServer);

			// The keys are read in order, so a missing key stops the rest: if "playtype" is
			// absent, playlink is already set but mypoints and userid stay null, and the stream
			// still plays.
			playlink  = c.getString("playlink");
			playtype = c.getString("playtype");
			
			mypoints = c.getString("pointnow");
			userid = c.getString("userid");
			

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The link is still null when parsing failed before "playlink" was read; the toast then
		// shows "nullnull".
		if(playlink == null)
		{
			//ไม่สามารถเล่น Video ได้
			Toast toast=Toast.makeText(PlayLive.this," ไม่สามารถเล่น Video นี้ได้ "+playlink+playtype,Toast.LENGTH_LONG);
			toast.show();			
		}		
		else if(playlink.equals("not_connect"))
		{
			//กลับหน้าไป Login
			finish();
			
			// The screen has already called finish, so going back from Login does not return here.
			Intent gotologin = new Intent(PlayLive.this,Login.class);
		    startActivity(gotologin);
		}	
		else if(playlink.equals("date_expire"))
		{
			//หมดอายุ
			finish();
			
			Intent gotobuy = new Intent(PlayLive.this,buyPackage.class);
			// These are the values from the same reply, or null if parsing stopped before them.
			gotobuy.putExtra("mypoint", mypoints);
			gotobuy.putExtra("Userid", userid);
		    startActivity(gotobuy); 
		}
		else 
		{
			setContentView(R.layout.layout_video);
			
			//Fixed Landscape
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			
			ctx = this;
			this.prog = (ProgressBar)this.findViewById(R.id.prog);
			this.video = (VideoView)this.findViewById(R.id.videoView);
			// Any playlink value other than the two status words is handed to the player as a path
			// or URL.
			this.video.setVideoPath(playlink);
			this.video.setOnErrorListener(new MediaPlayer.OnErrorListener(){
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Toast.makeText(ctx, "Video Cannot Load", 500).show();
					// Returning false leaves the error to the player's default handling after the
					// toast.
					return false;
				}
			});
			this.video.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
				@Override
				public void onPrepared(MediaPlayer mp) {
					prog.setVisibility(View.GONE);
					video.requestFocus();
					video.start(); //เริ่มเล่น Video
				}
			});

		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
