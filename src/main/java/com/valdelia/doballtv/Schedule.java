/*
 * Downloads a match schedule as a JSON array from a fixed server URL and shows each match as a
 * list row with two team images, team names, league, day and time. onCreateView attaches the
 * adapter to the ListView and calls ShowData, which turns on the activity's indeterminate progress
 * indicator and starts LoadContentFromServer. The task turns each array element into a map and
 * publishes it, and onProgressUpdate appends that map to the shared MyArrList on the UI thread, so
 * rows appear one by one. Tapping a row opens PlayLive with that match's live_id.
 */
package com.valdelia.doballtv;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Schedule extends Fragment{
	private ListView lisView1;
	/**
	 * Backing data for the adapter, read by position. It changes only in onProgressUpdate on the
	 * UI thread. Every map holds all eight string keys, because a map is published only after each
	 * getString call for it has succeeded.
	 */
	ArrayList<HashMap<String, Object>> MyArrList = new ArrayList<HashMap<String, Object>>();
	private ImageAdapter imageAdapter;
	public static ImageLoader ImageLoader_2;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.layout_schedule, container, false);
		// On API levels above Gingerbread, this installs a thread policy that permits every
		// operation, so StrictMode does not report disk or network access on this thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	    	
		lisView1 = (ListView) rootView.findViewById(R.id.listView);
		// With clipping off, rows can scroll through the list's padding area instead of being cut
		// off at its edge.
		lisView1.setClipToPadding(false);
		 
		imageAdapter = new ImageAdapter(getActivity());		    
	    lisView1.setAdapter(imageAdapter);
	    
	    // MyArrList is not cleared before loading, so each call appends the fetched rows after any
	    // entries this fragment already holds.
	    ShowData();
		
		return rootView;
	}
	
	/**
	 * Needs the fragment to be attached, because getActivity() is dereferenced without a check.
	 * onPostExecute turns the indicator off again.
	 */
	public void ShowData(){
		getActivity().setProgressBarIndeterminateVisibility(true);
		new LoadContentFromServer().execute();
	}
	
	/**
	 * Adapter directly over MyArrList. The count and the items follow the list, and an item's id
	 * is simply its position.
	 */
	class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private ViewHolder mViewHolder;
		 
		public ImageAdapter(Context c) {
		  mContext = c;
		}
		 
		 public int getCount() {
			  return MyArrList.size();
		  }
		 
		 public Object getItem(int position) {
			  return MyArrList.get(position);
		  }
		 
		 public long getItemId(int position) {
			  return position;
		  }

		  /**
		   * Reuses convertView when one is given. Its child views are kept in a ViewHolder stored
		   * as the view's tag, so findViewById runs only when a row is first inflated. Every field
		   * is then refilled from the map at position, so no values are left over from the row's
		   * previous data.
		   */
		  public View getView(int position, View convertView, ViewGroup parent) {
		   LayoutInflater mInflater = (LayoutInflater) mContext
		     .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		   if (convertView == null) {
		    convertView = mInflater.inflate(
		      R.layout.layout_schedule_details, null);
		    // mViewHolder is a field, but it is reassigned on every call before use, so it holds
		    // only the holder of the row being bound.
		    mViewHolder = new ViewHolder();
		    mViewHolder.home_img = (ImageView) convertView
		      .findViewById(R.id.home_img);
		    mViewHolder.home_name = (TextView) convertView
		      .findViewById(R.id.home_name);
		    mViewHolder.away_img = (ImageView) convertView
		      .findViewById(R.id.away_img);
		    mViewHolder.away_name = (TextView) convertView
		      .findViewById(R.id.away_name);
		    mViewHolder.league_name = (TextView) convertView
		      .findViewById(R.id.league_name);
		    mViewHolder.match_time = (TextView) convertView
		      .findViewById(R.id.match_time);
		    mViewHolder.match_day = (TextView) convertView
		      .findViewById(R.id.matchday);
		    convertView.setTag(mViewHolder);
		   } else {
		    mViewHolder = (ViewHolder) convertView.getTag();
		   }
		   
		   mViewHolder.home_img.setPadding(2, 2, 2, 2);
		   mViewHolder.home_img.setScaleType(ImageView.ScaleType.FIT_XY);
		   // The shared Universal Image Loader instance loads each URL asynchronously into its
		   // view. A recycled ImageView simply receives the new row's request.
		   ImageLoader imageLoader = ImageLoader.getInstance();
		   imageLoader.displayImage(
		     MyArrList.get(position).get("home_img").toString(),
		     mViewHolder.home_img);
		   
		   mViewHolder.away_img.setPadding(2, 2, 2, 2);
		   mViewHolder.away_img.setScaleType(ImageView.ScaleType.FIT_XY);
		     imageLoader.displayImage(
		     MyArrList.get(position).get("away_img").toString(),
		     mViewHolder.away_img);
		     
		   // Each text field gets a 5-pixel left inset and black text on every bind, whether the
		   // row is new or recycled.
		   mViewHolder.home_name.setPadding(5, 0, 0, 0);
		   mViewHolder.home_name.setTextColor(Color.parseColor("#000000"));
		   mViewHolder.home_name.setText(MyArrList.get(position)
		     .get("home_name").toString());
		   
		   mViewHolder.away_name.setPadding(5, 0, 0, 0);
		   mViewHolder.away_name.setTextColor(Color.parseColor("#000000"));
		   mViewHolder.away_name.setText(MyArrList.get(position)
		     .get("away_name").toString());
		   
		   mViewHolder.league_name.setPadding(5, 0, 0, 0);
		   mViewHolder.league_name.setTextColor(Color.parseColor("#000000"));
		   mViewHolder.league_name.setText(MyArrList.get(position)
		     .get("league_name").toString());
		   
		   mViewHolder.match_time.setPadding(5, 0, 0, 0);
		   mViewHolder.match_time.setTextColor(Color.parseColor("#000000"));
		   mViewHolder.match_time.setText(MyArrList.get(position)
		     .get("match_time").toString());

		   mViewHolder.match_day.setPadding(5, 0, 0, 0);
		   mViewHolder.match_day.setTextColor(Color.parseColor("#000000"));
		   mViewHolder.match_day.setText(MyArrList.get(position)
		     .get("match_day").toString());
		   
		   // The listener looks up MyArrList when the click happens, using the clicked position,
		   // and passes that row's live_id as the LiveID extra. The listener belongs to the
		   // ListView, so each getView call replaces it with an identical one, and none exists
		   // until a row has been drawn.
		   lisView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> a, View v,
		      int position, long l) {
		    	Intent i = new Intent(getActivity(), PlayLive.class);
			  	i.putExtra("LiveID", MyArrList.get(position).get("live_id").toString());
			  	startActivity(i);
		    }
		   });
		   
		   return convertView;
		  }
	}
	 
	 private static class ViewHolder {
	  ImageView home_img, away_img;
	  TextView home_name, away_name, league_name, match_time, match_day;
	 }
	 
	/**
	 * The progress type is one row map. Publishing per element makes onProgressUpdate, which runs
	 * on the UI thread, the only writer of MyArrList.
	 */
	class LoadContentFromServer extends AsyncTask<Object, HashMap<String, Object>, Object> {

		
		@Override
		protected Object doInBackground(Object... params) {
			
			try {
				String url = "http://media-server.example/sol_schedule.php";
				
				// A JSONException, from malformed text or an element missing one of the keys, ends
				// the loop. Rows published before it stay on screen, and no later elements are
				// read.
				JSONArray data = new JSONArray( JsonUtil.getJSONUrl(url) );
				for (int i = 0; i < data.length(); i++) {
					JSONObject c = data.getJSONObject(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("live_id", c.getString("live_id"));
					map.put("home_img", c.getString("home_img"));
					map.put("away_img", c.getString("away_img"));
					map.put("home_name", c.getString("home_name"));
					map.put("away_name", c.getString("away_name"));
					map.put("league_name", c.getString("league_name"));
					map.put("match_day", c.getString("match_day"));
					map.put("match_time", c.getString("match_time"));					
					// For example, an array of three objects gives three publishProgress calls and
					// three rows, in array order.
					publishProgress(map);
				}
					
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		public void onProgressUpdate(HashMap<String, Object>... progress) {
			MyArrList.add(progress[0]);
			// Runs once per element, so the list redraws after every appended row rather than once
			// at the end.
			imageAdapter.notifyDataSetChanged();
		}

		/**
		 * Runs on the UI thread after doInBackground ends, even after a caught JSONException. The
		 * null check covers the fragment being detached while the load was running.
		 */
		protected void onPostExecute(Object param) {
			if (getActivity() != null) {
				getActivity().setProgressBarIndeterminateVisibility(false);
			}
		}
	}
}
