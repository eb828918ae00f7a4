/*
 * Redeems a promotion code for the user passed in the "Userid" extra. Each tap on the button posts
 * the typed code and that user id to the redeem script, then reads the "status" field of the JSON
 * reply. Four known statuses each open their own dialog, and only "redeem_complete" moves on, to
 * MainActivity. Any other status, or a reply that cannot be parsed, shows nothing, so the user can
 * edit the code and tap again.
 */
package com.valdelia.doballtv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Redeem extends Activity {

	Button active_redeem;
	EditText redeem14;
	
	/**
	 * Read once in onCreate and sent with every redeem attempt.
	 */
	private String userid; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_redeem);
		
		// Find Value Layout
		redeem14 = (EditText)findViewById(R.id.Redeem14);
		active_redeem = (Button)findViewById(R.id.Active);
		
		// เรียกใช้ค่าที่ส่งมา
		Bundle extras = getIntent().getExtras();
		userid = extras.getString("Userid");
		
        // Listener
		active_redeem.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View arg0)
			{
				// The code is sent exactly as typed, with no trimming, and an empty field is also
				// sent.
				String txtRedeem14 = redeem14.getText().toString();
				
				// Send And Receive
				String url = "http://app-server.example/sol_checkredeem.php";
				List<NameValuePair> params = new ArrayList<NameValuePair>();			
				params.add(new BasicNameValuePair("checkRedeem",txtRedeem14));	
				params.add(new BasicNameValuePair("txtUser",userid));				
				// The post runs in the click handler, so the screen waits until the server
				// answers.
				String resultServer = JsonUtil.getHttpPost(url,params);
				
				/*** Default Value ***/  
                String successStatus = null;  
                       
                JSONObject c = null;
				try 
				{
	  				c = new JSONObject(resultServer);  
	                // If the reply is not JSON or has no "status", this stays null and none of the
	                // branches below match.
	                successStatus  = c.getString("status");
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				
				// The constant is on the left so a null status is just a failed match rather than
				// an exception.
				if("redeem_complete".equals(successStatus))
				{
					AlertDialog.Builder complete = new AlertDialog.Builder(Redeem.this);
					complete.setTitle("ทำรายการเรียบร้อยแล้ว");
					complete.setMessage("เติม promotion code เรียบร้อยแล้ว");
					complete.setPositiveButton("ตกลง",new DialogInterface.OnClickListener() {  
                        
                        // กำหนดการทำงานของ OK Button
						public void onClick(DialogInterface dialog, int which) {
							
							//เรียกหน้าหลักแอพ
							Intent gotomain = new Intent(Redeem.this, MainActivity.class);
		                    // The redeem screen is not finished here, so it stays under
		                    // MainActivity on the back stack.
		                    startActivity(gotomain);	
						}  
						
					});
					// The dialog titles and messages here are fixed text in the app, not taken
					// from the reply.
					complete.show();		
				}			
				else if("notfound".equals(successStatus))
				{
					AlertDialog.Builder notfound = new AlertDialog.Builder(Redeem.this);
					notfound.setTitle("รหัสไม่ถูกต้อง");
					notfound.setMessage("กรุณาตรวจสอบรหัสบัตร");			
					notfound.setPositiveButton("ปิด",new DialogInterface.OnClickListener() {  
                        
                        // กำหนดการทำงานของ OK Button
						public void onClick(DialogInterface dialog, int which) {
	                        // Closing leaves the screen as it was, with the code still in the
	                        // field so it can be corrected.
	                        dialog.dismiss();  	
						}  
						
					});
					notfound.show();
				}  
				else if("use_already".equals(successStatus))
				{
					AlertDialog.Builder use_already = new AlertDialog.Builder(Redeem.this);
					use_already.setTitle("CODE นี้ได้ถูกใช้งานไปแล้ว");
					use_already.setMessage("ไม่สามารถทำรายการนี้ได้ กรุณาตรวจสอบ CODE แล้วลองใหม่อีกครั้ง");		                        	
					use_already.setPositiveButton("ปิด",new DialogInterface.OnClickListener() {  
						
                        // กำหนดการทำงานของ OK Button
						public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();  	
						}  
						
					});
					use_already.show();
				}
				else if("error_data".equals(successStatus))
				{
					AlertDialog.Builder error_data = new AlertDialog.Builder(Redeem.this);
					error_data.setTitle("ไม่สามารถทำรายการได้");
					error_data.setMessage("ไม่สามารถทำรายการนี้ได้ กรุณาตรวจสอบ Internet แล้วลองใหม่อีกครั้ง");		                        	
					error_data.setPositiveButton("ปิด",new DialogInterface.OnClickListener() {  
						
                        // กำหนดการทำงานของ OK Button
						public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();  	
						}  
						
					});
					// An unknown status, such as a new server value, falls through all four checks
					// and shows no dialog.
					error_data.show();
				}				
			}
		});
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();		
		finish();
	}
}
