/*
 * Runs once per process before any activity is created: it lifts StrictMode's thread limits and
 * initialises the shared ImageLoader singleton, so both hold for whichever screen starts first.
 */
package com.valdelia.doballtv;

import android.app.Application;
import android.os.StrictMode;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class DoballTvApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Screens call their servers on the main thread: allow it for every screen, also one that Android restores first
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy =
					new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// Every list shows its images through UniversalImageLoader
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
