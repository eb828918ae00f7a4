/*
 * Loads a list of channels as a JSON array from a fixed server URL and shows each channel's logo
 * in a grid. onCreateView attaches the adapter to the GridView and calls ShowData, which shows the
 * progress indicator and starts LoadContentFromServer. Each element is published as a map and
 * appended to the shared MyArrList on the UI thread. Tapping a logo opens PlayLive with that
 * channel's number as LiveID.
 */
package com.valdelia.doballtv;

import android.content.Context;
import android.content.Intent;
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
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SportTv extends Fragment{	
	private GridView gridV;
	private ImageAdapter imageAdapter;
	/**
	 * Read by the adapter by position and appended to only in onProgressUpdate. The list is not
	 * cleared when a new load starts.
	 */
	ArrayList<HashMap<String, Object>> MyArrList = new ArrayList<HashMap<String, Object>>();
	public static ImageLoader ImageLoader_2;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.layout_livetv, container, false);
		// On API levels above Gingerbread, all thread operations are permitted, so StrictMode does
		// not flag disk or network use on this thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	    
		gridV = (GridView)rootView.findViewById(R.id.gridView1);
		gridV.setClipToPadding(false);
	    
		imageAdapter = new ImageAdapter(getActivity());		    
		gridV.setAdapter(imageAdapter);
	    
	    ShowData();
		return rootView;
	}
	
		/**
		 * getActivity() must be non-null here. The indicator stays on until onPostExecute.
		 */
		public void ShowData(){
			getActivity().setProgressBarIndeterminateVisibility(true);
			new LoadContentFromServer().execute();
		}
		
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
		     * Each row holds only a logo image. The holder is kept in the view's tag, so a
		     * recycled view skips inflation and lookup and only gets a new image request.
		     */
		    public View getView(int position, View convertView, ViewGroup parent) {
		      LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		      if (convertView == null) {
		        convertView = mInflater.inflate(R.layout.layout_livedetails, null);
		        mViewHolder = new ViewHolder();
			    mViewHolder.image = (ImageView) convertView.findViewById(R.id.ColPhoto);
		        convertView.setTag(mViewHolder);
		      } else {
		        mViewHolder = (ViewHolder) convertView.getTag();
		      }	
		      mViewHolder.image.setPadding(2, 2, 2, 2);	  	    
			  mViewHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);		  	   		  	 
			  ImageLoader imageLoader = ImageLoader.getInstance();
				  imageLoader.displayImage(
				  MyArrList.get(position).get("live_logo").toString(),
				  mViewHolder.image);
			  
			  // The listener reads live_id from MyArrList at click time. Because it is set on the
			  // grid, every bind installs an equivalent replacement.
			  gridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> a, View v, int position, long l) {
						Intent i = new Intent(getActivity(), PlayLive.class);
					  	i.putExtra("LiveID", MyArrList.get(position).get("live_id").toString());
					  	startActivity(i);
				    }	
			  });		   	  	  
			  return convertView;
		    }
		}
			  
		    private static class ViewHolder {
		      ImageView image;		      
		    }
		    
	class LoadContentFromServer extends AsyncTask<Object, HashMap<String, Object>, Object> {

		
		@Override
		protected Object doInBackground(Object... params) {
			
			try {
				
				String url = "http://media-server.example/sol_sport.php";
				JSONArray data = new JSONArray( JsonUtil.getJSONUrl(url) );
				for (int i = 0; i < data.length(); i++) {
					JSONObject c = data.getJSONObject(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					// The server's live_number is stored under live_id, the key the click handler
					// reads. The channel name is stored but never displayed by the adapter.
					map.put("live_id", c.getString("live_number"));
					map.put("live_name_channel", c.getString("live_name"));
					map.put("live_logo", c.getString("live_logo"));
					// A JSONException stops the loop, and channels published before it remain in
					// the grid.
					publishProgress(map);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		public void onProgressUpdate(HashMap<String, Object>... progress) {
			MyArrList.add(progress[0]);
			imageAdapter.notifyDataSetChanged();
		}
		
		/**
		 * The null check skips hiding the indicator when the fragment has been detached during the
		 * load.
		 */
		protected void onPostExecute(Object param) {
			if (getActivity() != null) {
				getActivity().setProgressBarIndeterminateVisibility(false);
			}
		}
	}
		 
}
