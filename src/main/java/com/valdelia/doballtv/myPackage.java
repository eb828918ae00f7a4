/*
 * Lists the packages a given user already owns, fetched from a server and shown with an image, id,
 * description, start and expire values. onCreate attaches ImageAdapter to the shared MyArrList and
 * calls ShowData. ShowData starts LoadContentFromServer, which reads the user id from the intent
 * extras, posts it and parses the JSON array in the background. Each package is published as a map
 * and appended on the UI thread before the adapter is told to refresh, so rows appear one by one.
 */
package com.valdelia.doballtv;

import android.app.Activity;
import android.content.Context;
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

public class myPackage extends Activity {

	/**
	 * Each map holds String values under package_id, package_img, package_description,
	 * package_start and package_expire. It is appended to only from onProgressUpdate on the UI
	 * thread and read by the adapter.
	 */
	ArrayList<HashMap<String, Object>> MyArrList = new ArrayList<HashMap<String, Object>>();
	public static ImageLoader ImageLoader_2;

	private ListView list_packet;
	private ImageAdapter imageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_package);

		list_packet = (ListView) findViewById(R.id.listView);
		// Attached before ShowData so that refreshes from the task land on a bound list.
		imageAdapter = new ImageAdapter(getApplicationContext());
		list_packet.setAdapter(imageAdapter);

		ShowData();
	}

	public void ShowData() {

		setProgressBarIndeterminateVisibility(true);
		// The background work and the JSON parsing run off the UI thread; onPostExecute clears the
		// indicator.
		new LoadContentFromServer().execute();
	}

	/* Go back Button */

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		finish();
	}

	/* Package Detail */

	class ImageAdapter extends BaseAdapter {

		private ViewHolder mViewHolder;
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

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
		 * Binds one owned-package map to a row, reusing convertView through its ViewHolder tag.
		 * All keys read are always put by the task.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflate once and cache the child lookups in the tag so recycled rows skip
			// findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.layout_package_listview, null);
				mViewHolder = new ViewHolder();

				mViewHolder.package_image = (ImageView) convertView
						.findViewById(R.id.img_package);
				mViewHolder.package_title = (TextView) convertView
						.findViewById(R.id.title_package);
				mViewHolder.package_description = (TextView) convertView
						.findViewById(R.id.content);
				mViewHolder.package_start = (TextView) convertView
						.findViewById(R.id.package_start);
				mViewHolder.package_expire = (TextView) convertView
						.findViewById(R.id.package_expire);

				convertView.setTag(mViewHolder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			/* Package Image */

			mViewHolder.package_image.setPadding(2, 2, 2, 2);
			mViewHolder.package_image.setScaleType(ImageView.ScaleType.FIT_XY);

			// Shared Universal Image Loader instance. It must be initialised before use, and it
			// loads the image URL asynchronously into the row.
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(MyArrList.get(position)
					.get("package_img").toString(), mViewHolder.package_image);

			/* Package ID */

			mViewHolder.package_title.setPadding(5, 0, 0, 0);
			mViewHolder.package_title.setTextColor(Color.parseColor("#000000"));
			mViewHolder.package_title.setText("Package ID : "
					+ MyArrList.get(position).get("package_id").toString());

			/* Package Description */

			mViewHolder.package_description.setPadding(5, 0, 0, 0);
			mViewHolder.package_description.setTextColor(Color
					.parseColor("#000000"));
			mViewHolder.package_description.setText("Description : "
					+ MyArrList.get(position).get("package_description")
							.toString());

			/*** Package Start */

			mViewHolder.package_start.setPadding(5, 0, 0, 0);
			mViewHolder.package_start.setTextColor(Color.parseColor("#000000"));
			mViewHolder.package_start.setText("Package Start : "
					+ MyArrList.get(position).get("package_start")
							.toString());

			/*** Package Expire */

			mViewHolder.package_expire.setPadding(5, 0, 0, 0);
			mViewHolder.package_expire.setTextColor(Color.parseColor("#000000"));
			mViewHolder.package_expire.setText("Package Expire : "
					+ MyArrList.get(position).get("package_expire")
							.toString());

			list_packet.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {

				}
			});

			return convertView;
		}
	}

	/**
	 * Static holder with one instance per inflated row; it keeps no activity reference.
	 */
	private static class ViewHolder {
		ImageView package_image;
		TextView package_title;
		TextView package_description;
		TextView package_expire;
		TextView package_start;
	}

	class LoadContentFromServer extends AsyncTask<Object, HashMap<String, Object>, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			
			// Reads the "Userid" extra from this activity's intent; the launching screen must
			// supply it.
			Bundle Extra = getIntent().getExtras();
			final String USER = Extra.getString("Userid");

			String url = "http://tvservice.example/sol_checkpackage.php";
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			// This endpoint's field is spelled TxtUser, with a capital T, unlike the purchase
			// request's txtUser.
			params1.add(new BasicNameValuePair("TxtUser", USER));
			String resultServer = JsonUtil.getHttpPost(url, params1);

			/* Update Data */

			JSONArray data = null;
			try {
				// The reply must be a JSON array. A bad reply or a missing key on any element ends
				// the loop, keeping only the rows published before it.
				data = new JSONArray(resultServer);
				HashMap<String, Object> map;

				for (int i = 0; i < data.length(); i++) {
					JSONObject c = data.getJSONObject(i);

					map = new HashMap<String, Object>();

					map.put("package_id", c.getString("package_id"));
					map.put("package_img", c.getString("package_img"));
					map.put("package_description", c.getString("package_description"));
					map.put("package_start", c.getString("package_start"));
					map.put("package_expire", c.getString("package_expire"));
					// Each map is handed to onProgressUpdate on the UI thread, one per package.
					this.publishProgress(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();

			}

			return null;
		}

		@Override
		public void onProgressUpdate(HashMap<String, Object>... progress) {
			// Each publishProgress call passes exactly one map, so only index 0 is used.
			MyArrList.add(progress[0]);
			imageAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Object result) {
			// Always runs after doInBackground, so the indicator clears even when parsing failed.
			setProgressBarIndeterminateVisibility(false);
		}
	}
}
