package com.valdelia.doballtv;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class DoballTvApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Every list shows its images through UniversalImageLoader
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
