/*
 * Signs up a new account by email and password. onCreate collects the device details once, and the
 * signup listener captures them. A tap on signup first shows the email and password in a confirm
 * dialog. Confirm checks the two passwords, then the blank fields, then posts everything to the
 * register script. The reply's status picks which dialog to show, and the title and message come
 * from the server. Only "success" leads on, to MainActivity, while the underlined text goes to
 * Login.
 */
package com.valdelia.doballtv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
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

public class Register extends Activity {

	EditText email;
	EditText pass;
	EditText passConfirm;
	
	/**
	 * Opens the confirm dialog; nothing is sent until Confirm is pressed there.
	 */
	Button btnSignup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_register);
		
		// Find Value Layout
		email = (EditText)findViewById(R.id.EmailRegister);
		pass = (EditText)findViewById(R.id.PassFirst);
		passConfirm = (EditText)findViewById(R.id.PassConfirm);
		btnSignup = (Button)findViewById(R.id.textButton);
		TextView textLogin = (TextView) findViewById(R.id.textLogin);		
				
		// Make TextView Click able and Underline
		SpannableString content = new SpannableString("Already have an account");
		// The underline spans from 0 to the text's length, so the whole label reads as a link.
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		textLogin.setText(content);
				
		// Listener 
		textLogin.setOnClickListener(new TextView.OnClickListener()
		{
			public void onClick(View arg0)
			{
				// This screen is finished before Login starts, so back from Login does not return
				// here.
				finish();
						        
				//เรียกหน้า Login
		        Intent gotologin = new Intent(Register.this, Login.class);
		        startActivity(gotologin);	  

			}
		});
						
		// One builder, final so the inner listeners can reach it, serves every error dialog. Each
		// branch sets the title, icon, button and message again before show, so nothing left from
		// an earlier error carries over.
		final AlertDialog.Builder ad=new AlertDialog.Builder(this);  

		// Device information sent with the registration
		String ANDROID = Build.VERSION.RELEASE;	
		String BRAND = Build.BRAND;
		String CPU_ABI = Build.CPU_ABI;
		String CPU_ABI2 = Build.CPU_ABI2;
		String MODEL = Build.MODEL;
		String GSF = DeviceInfo.getAndroidId(this);
		String Memory = DeviceInfo.HardwareInfo.getMemory();
		String ResolutionPX = DeviceInfo.ScreenInfo.getResolutionPX(this);
		String ResolutionDP = DeviceInfo.ScreenInfo.getResolutionDP(this);
		String Density = DeviceInfo.ScreenInfo.getDensity(this);

		btnSignup.setOnClickListener(new Button.OnClickListener()
		{
		    public void onClick(View arg0)
		    {	
		    	// Find String เพื่อส่ง
		    	final String txtEmail = email.getText().toString();
		    	// The fields are read when signup is tapped, so edits made while the confirm
		    	// dialog is open are not seen.
		    	final String usePass = pass.getText().toString();
		    	final String confirmPass = passConfirm.getText().toString();
		    	
		    	AlertDialog.Builder alert=new AlertDialog.Builder(Register.this);
		    	
		    	alert.setTitle("Confirm Register");
		    	// The message is built by joining the plain field text, so an empty email or
		    	// password shows as nothing after its label.
		    	alert.setMessage("Email : "+txtEmail+" Pass : "+usePass);			
				alert.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {  
                      
                        @Override  
                        public void onClick(DialogInterface dialog, int which) {
                        	
                        	// เช็ค Pass
                        	if(!usePass.equals(confirmPass) )
                        	{
                        		ad.setTitle("Password Error !!");
		    					ad.setIcon(android.R.drawable.btn_star_big_on);
		    					ad.setPositiveButton("Close", null);	
		    					ad.setMessage("รหัสผ่าน 2 ครั้งไม่ตรงกัน");
		    					ad.show();
                        	}
                        	else
                        	{
                        		// Passwords are equal by this point, so this branch catches both
                        		// being blank, or a blank email.
                        		if(usePass.equals("")||confirmPass.equals("")||txtEmail.equals(""))
    	    					{
                        			ad.setTitle("Invalid Input");
                        			ad.setIcon(android.R.drawable.btn_star_big_on);
                        			ad.setPositiveButton("Close", null);  
    	    						ad.setMessage("กรุณากรอกข้อมูลให้ครบ");
    	    						ad.show();
    	    					}
                            	else
                            	{
    		    					// Send And Receive
    		    					String url = "http://app-server.example/sol_register.php";
    		    					List<NameValuePair> params = new ArrayList<NameValuePair>();			
    		    					params.add(new BasicNameValuePair("checkEmail",txtEmail));
    		    					params.add(new BasicNameValuePair("checkPass",usePass));
    		    					params.add(new BasicNameValuePair("android_version",ANDROID));
    		    					params.add(new BasicNameValuePair("device_brand",BRAND));						
    		    					params.add(new BasicNameValuePair("device_cpu",CPU_ABI));
    		    					params.add(new BasicNameValuePair("device_cpu2",CPU_ABI2));
    		    					params.add(new BasicNameValuePair("device_model",MODEL));
    		    					params.add(new BasicNameValuePair("device_gsfid",GSF));
    		    					params.add(new BasicNameValuePair("device_memory",Memory));
    		    					params.add(new BasicNameValuePair("device_resolution_px",ResolutionPX));
    		    					params.add(new BasicNameValuePair("device_resolution_dp",ResolutionDP));
    		    					params.add(new BasicNameValuePair("device_density",Density));
    		    					// The post runs on the main thread inside the dialog callback,
    		    					// so the UI waits for the reply.
    		    					String resultServer = JsonUtil.getHttpPost(url,params);
    		    					
    				                // Default Value 
    				                String successStatus = null;
    				                String txtTitle = null;
    				                String txtMessage = null;
    				                       
    				                JSONObject c = null;
    								try 
    								{
    					  				c = new JSONObject(resultServer);  
    					                // The keys are read in order, so a missing "message"
    					                // leaves txtMessage null while the status and title still
    					                // hold; the matching dialog then shows a null message.
    					                successStatus  = c.getString("status");
    					                txtTitle  = c.getString("title");
    					                txtMessage  = c.getString("message");
    								} 
    								catch (JSONException e) 
    								{
    									e.printStackTrace();
    								}
    								
//********* Goto Validate Process ********************************************************************************************				
    								if("invalid_email".equals(successStatus))//ไม่เป็น Style Email
    		    					{
    		    						// For these statuses the dialog shows the server's title
    		    						// and message; the app itself only adds the icon and a
    		    						// Close button.
    		    						ad.setTitle(txtTitle);
    		    						ad.setIcon(android.R.drawable.btn_star_big_on);
    		    						ad.setPositiveButton("Close", null);  
    		    						ad.setMessage(txtMessage);
    		    						ad.show();		
    		    					}
    		    					else if("repeat".equals(successStatus))//ลงทะเบียนซ้ำ
    		    					{
			    						ad.setTitle(txtTitle);
			    						ad.setIcon(android.R.drawable.btn_star_big_on);
			    						ad.setPositiveButton("Close", null);  
			    						ad.setMessage(txtMessage);
			    						ad.show();	
    		    					}
    		    					else if("success".equals(successStatus))//ลงทะเบียนสำเร็จ
    		    					{
    		    						// A separate builder is used so the success dialog can
    		    						// have its own OK action without changing the shared error
    		    						// builder.
    		    						final AlertDialog.Builder register_success = new AlertDialog.Builder(Register.this);
    		    						register_success.setTitle(txtTitle);
    		    						register_success.setMessage(txtMessage);
    		    						register_success.setPositiveButton("ตกลง",new DialogInterface.OnClickListener() {  
    		    	                        
		    		    	                    // กำหนดการทำงานของ OK Button
		    		    	                    public void onClick(DialogInterface dialog, int which) {
		    		    	                    	// Finishing before MainActivity starts keeps the
		    		    	                    	// register screen off the back stack once signup
		    		    	                    	// succeeds.
		    		    	                    	finish();
		    		    		                        
		    		    	                    	//เรียกหน้าหลัก
		    		    	                    	Intent gotomain = new Intent(Register.this, MainActivity.class);
		    		    	                    	startActivity(gotomain);	
		    		    	                    }  
		    		    					
    		    						});
    		    						register_success.show();	  

		    		                } 
    		    					else if("error_query".equals(successStatus))//Error SQL
    		    					{
    		    						ad.setTitle(txtTitle);
    		    						ad.setIcon(android.R.drawable.btn_star_big_on);
    		    						ad.setPositiveButton("Close", null);  
    		    						ad.setMessage(txtMessage);
    		    						ad.show();	
    		    					}
    		    					else
    		    					{
    		    						// Any other status, including a null one from a reply that
    		    						// could not be parsed, ends here with fixed text instead
    		    						// of server text.
    		    						ad.setTitle("เกิดข้อผิดพลาด");
    		    						ad.setIcon(android.R.drawable.btn_star_big_on);
    		    						ad.setPositiveButton("Close", null);  
    		    						ad.setMessage("ติดต่อผู้ดูแลระบบ");
    		    						ad.show();	
    		    					}
    							}  
                        	}
                        }  
                    }); 				
				// Cancel only closes the confirm dialog; the fields keep their text for another
				// try.
				alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {  
				        
				    @Override  
				    public void onClick(DialogInterface dialog, int which) {  
				    	dialog.dismiss();  
				    }  
				});
				alert.show();	
		    }
		});   
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		finish();
        // Back always opens MainActivity after this screen closes, whatever screen came before it.
        Intent newActivity = new Intent(Register.this, MainActivity.class);
        startActivity(newActivity);	
	}

}
