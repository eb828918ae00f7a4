/*
 * Shows the user's point balance passed in by the launching screen, lists purchasable packages
 * fetched from a server, and lets the user buy one by tapping a row. onCreate reads the extras,
 * wires ImageAdapter to the shared MyArrList and calls ShowData, which starts
 * LoadContentFromServer. The task parses the JSON array off the UI thread and publishes one map
 * per package, so rows appear one by one as onProgressUpdate appends them. A tap opens a confirm
 * dialog. Confirming posts the user id and package id, and the returned status picks a success
 * dialog (to MainActivity), a not-enough-points dialog (to Topup) or an error dialog.
 */
package com.valdelia.doballtv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class buyPackage extends Activity {

	/**
	 * Row data shared by the task and the adapter. Each map holds String values under package_id,
	 * package_img, package_description, package_point, period and package_type. It is only
	 * appended to in onProgressUpdate, on the UI thread.
	 */
	ArrayList<HashMap<String, Object>> MyArrList = new ArrayList<HashMap<String, Object>>();
	public static ImageLoader ImageLoader_2;

	private ListView list_packet;
	private ImageAdapter imageAdapter;
	/**
	 * Kept as a field because the top-up button, the purchase request and the return-to-main
	 * intent all forward it.
	 */
	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_buypackage);

		/* get Request from previous activity */

		Bundle Extra = getIntent().getExtras();
		// The launching intent must carry extras with "mypoint" (only displayed here) and "Userid"
		// (the account used for purchases); getExtras returns null when there are none.
		final String userpoints = Extra.getString("mypoint");
		userid = Extra.getString("Userid");

		/* show my points */

		TextView yourpoints = (TextView) findViewById(R.id.yourpoint);
		yourpoints.setText("จำนวนพอยท์ : " + userpoints);

		/* buypoints */

		TextView buypoints = (TextView) findViewById(R.id.buypoint);
		buypoints.setText("ซื้อพอยท์");
		buypoints.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Topup receives the same id under the same "Userid" key.
				Intent topup = new Intent(buyPackage.this, Topup.class);
				topup.putExtra("Userid", userid);
				startActivity(topup);
			}
		});

		list_packet = (ListView) findViewById(R.id.listView);
		// The adapter is attached before ShowData so that each notifyDataSetChanged from the task
		// redraws a list that is already bound.
		imageAdapter = new ImageAdapter(getApplicationContext());
		list_packet.setAdapter(imageAdapter);

		ShowData();
	}

	public void ShowData() {

		setProgressBarIndeterminateVisibility(true);
		// doInBackground runs off the UI thread, and onPostExecute turns the indicator off again.
		new LoadContentFromServer().execute();
	}

	/* Go back Button */

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		finish();
	}

	/* Setting ListView */

	class ImageAdapter extends BaseAdapter {

		private ViewHolder mViewHolder;
		private Context mContext;

		/**
		 * Receives the application context from onCreate and uses it only to get the layout
		 * inflater.
		 */
		public ImageAdapter(Context c) {
			mContext = c;
		}

		/**
		 * Grows by one each time the task publishes a package, so the list fills in while loading.
		 */
		@Override
		public int getCount() {
			// ---get the number of packages
			return MyArrList.size();
		}

		@Override
		public Object getItem(int position) {
			// ---get the data of an item from a specific position---
			return MyArrList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// ---get the position id of an item from a specific position---
			return position;
		}

		/**
		 * Binds one package map to a row: recycles convertView through the ViewHolder stored in
		 * its tag, then writes each field as a label plus the map value. Every key read here is
		 * always put by the task, so toString has a value to work on.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// First use of a row view: inflate it and cache the child lookups in a ViewHolder tag,
			// so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.layout_buypackage_listview, null);
				mViewHolder = new ViewHolder();

				mViewHolder.package_image = (ImageView) convertView
						.findViewById(R.id.img_package);
				mViewHolder.package_title = (TextView) convertView
						.findViewById(R.id.title_package);
				mViewHolder.package_description = (TextView) convertView
						.findViewById(R.id.package_details);
				mViewHolder.package_period = (TextView) convertView
						.findViewById(R.id.package_period);
				mViewHolder.package_point = (TextView) convertView
						.findViewById(R.id.package_point);

				convertView.setTag(mViewHolder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			/* Package Image */

			mViewHolder.package_image.setPadding(2, 2, 2, 2);
			mViewHolder.package_image.setScaleType(ImageView.ScaleType.FIT_XY);

			// Universal Image Loader singleton. It must already be initialised. displayImage
			// fetches the URL asynchronously into the row's ImageView.
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(MyArrList.get(position)
					.get("package_img").toString(), mViewHolder.package_image);

			/* Package ID */

			mViewHolder.package_title.setPadding(5, 0, 0, 0);
			mViewHolder.package_title.setTextColor(Color.parseColor("#000000"));
			mViewHolder.package_title.setText("แพ็คเกจ หมายเลข : "
					+ MyArrList.get(position).get("package_id").toString());

			/* Package Description */

			mViewHolder.package_description.setPadding(5, 0, 0, 0);
			mViewHolder.package_description.setTextColor(Color
					.parseColor("#000000"));
			mViewHolder.package_description.setText("รายละเอียด : "
					+ MyArrList.get(position).get("package_description")
							.toString());

			/*** Package Period */

			mViewHolder.package_period.setPadding(5, 0, 0, 0);
			mViewHolder.package_period.setTextColor(Color.parseColor("#000000"));
			// Period and unit are joined with a space; for example period "30" and package_type
			// "days" render as "30 days" after the label.
			mViewHolder.package_period.setText("ระยะเวลาใช้งาน : "
					+ MyArrList.get(position).get("period").toString() + " "
					+ MyArrList.get(position).get("package_type").toString());

			/*** Package Point */

			mViewHolder.package_point.setPadding(5, 0, 0, 0);
			mViewHolder.package_point.setTextColor(Color.parseColor("#000000"));
			mViewHolder.package_point.setText("ราคา : "
					+ MyArrList.get(position).get("package_point").toString());

			/* Buy package on item click */

			list_packet.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {

					// The position used below is the click listener's own parameter, which shadows
					// getView's, so the dialog and the request use the tapped row.
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(buyPackage.this);

					// set title
					alertDialogBuilder.setTitle("คุณต้องการซื้อแพ็คเกจนี้");

					// set dialog message
					alertDialogBuilder.setMessage("แพ็คเกจ หมายเลข : "+ MyArrList.get(position).get("package_id").toString() + " ราคา : " + MyArrList.get(position).get("package_point").toString()+ " พอยท์");

					alertDialogBuilder.setPositiveButton("ยืนยัน",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									{

										String url = "http://tvservice.example/sol_buypackage.php";
										// The purchase endpoint expects the fields txtUser and
										// txtPackage.
										List<NameValuePair> params = new ArrayList<NameValuePair>();
										params.add(new BasicNameValuePair("txtUser", userid));
										params.add(new BasicNameValuePair("txtPackage", MyArrList.get(position).get("package_id").toString()));

										// The reply is expected to be a JSON object whose "status"
										// field selects one of the dialogs below.
										String resultServer = JsonUtil.getHttpPost(url, params);
										// Stays null if the reply is not valid JSON or lacks
										// "status", in which case none of the branches match and
										// no dialog is shown.
										String buyStatus = null;

										try {
											JSONObject jsonResponse = new JSONObject(resultServer);
											buyStatus = jsonResponse.getString("status");
										} catch (JSONException e) {
											e.printStackTrace();
										}

										// The literal is on the left, so a null status compares
										// false instead of throwing.
										if ("buy_complete".equals(buyStatus)) {

											AlertDialog.Builder complete = new AlertDialog.Builder(
													buyPackage.this);

											// set title
											complete.setTitle("ทำรายการสำเร็จ");

											// set dialog message
											complete.setMessage("คุณได้ซื้อ แพ็คเกจ หมายเลข : "
													+ MyArrList
															.get(position)
															.get("package_id")
															.toString()
													+ " เรียบร้อยแล้ว.");

											complete.setPositiveButton(
													"ตกลง",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {

															// After a successful purchase, MainActivity is
															// opened with the same user id.
															Intent gotomain = new Intent(
																	buyPackage.this,
																	MainActivity.class);
															gotomain.putExtra(
																	"Userid",
																	userid);
															startActivity(gotomain);

														}
													});

											complete.show();

										} else if ("not_enough_point"
												.equals(buyStatus)) {

											AlertDialog.Builder notpoint = new AlertDialog.Builder(
													buyPackage.this);

											// set title
											notpoint.setTitle("พอทย์ไม่เพียงพอ");

											// set dialog message
											notpoint.setMessage("คุณต้องการเติมพอยท์");

											notpoint.setPositiveButton(
													"ตกลง",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {

															// Offers a top-up for the same user when the server
															// reports too few points.
															Intent gototopup = new Intent(
																	buyPackage.this,
																	Topup.class);
															gototopup
																	.putExtra(
																			"Userid",
																			userid);
															startActivity(gototopup);

														}
													});

											notpoint.setNegativeButton(
													"ยกเลิก",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
														}
													});

											notpoint.show();

										} else if ("error_data"
												.equals(buyStatus)) {

											// Shown only for "error_data"; any other status value
											// produces no dialog.
											AlertDialog.Builder error_data = new AlertDialog.Builder(
													buyPackage.this);

											// set title
											error_data
													.setTitle("ไม่สามารถทำรายการได้");

											// set dialog message
											error_data
													.setMessage("กรุณาตรวจสอบอินเตอร์เน็ตของท่าน");

											error_data.setPositiveButton(
													"ปิด",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
														}
													});

											error_data.show();

										}			
								
									}
								}
							});

					// Cancel only closes the dialog; no request is sent.
					alertDialogBuilder.setNegativeButton("ยกเลิก",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();

					// show it
					alertDialog.show();
				}
			});

			return convertView;
		}
	}

	/**
	 * Static, so it holds no reference to the activity; one instance is attached to each inflated
	 * row view.
	 */
	private static class ViewHolder {
		ImageView package_image;
		TextView package_title;
		TextView package_description;
		TextView package_period;
		TextView package_point;
	}

	/**
	 * The progress type is a single row map, so each parsed package reaches the UI thread as soon
	 * as it is read.
	 */
	class LoadContentFromServer extends AsyncTask<Object, HashMap<String, Object>, Object> {

		@Override
		protected Object doInBackground(Object... params) {

			String url = "http://tvservice.example/sol_packagelist.php";
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			// The list request sends an empty parameter list.
			String resultServer = JsonUtil.getHttpPost(url, params1);

			/* Update Data */

			JSONArray data = null;
			try {
				// The reply must be a JSON array of objects. A parse error or a missing key stops
				// the loop: rows already published stay in the list and the rest are dropped.
				data = new JSONArray(resultServer);
				HashMap<String, Object> map;

				for (int i = 0; i < data.length(); i++) {
					JSONObject c = data.getJSONObject(i);

					map = new HashMap<String, Object>();

					map.put("package_id", c.getString("package_id"));
					map.put("package_img", c.getString("package_img"));
					map.put("package_description", c.getString("package_description"));
					map.put("package_point", c.getString("package_point"));
					map.put("period", c.getString("period"));
					map.put("package_type", c.getString("package_type"));
					// Queues the map for onProgressUpdate on the UI thread, so the background
					// thread never touches MyArrList itself.
					this.publishProgress(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();

			}

			return null;
		}

		@Override
		public void onProgressUpdate(HashMap<String, Object>... progress) {
			// Only index 0 is read because publishProgress is always called with exactly one map.
			MyArrList.add(progress[0]);
			imageAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs whether parsing succeeded or failed, so the indicator is always cleared.
			setProgressBarIndeterminateVisibility(false);
		}
	}
}
