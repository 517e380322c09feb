/*
 * Sets up app-wide services once at process start and keeps shared static state: screen size in
 * pixels, two listener slots filled through static setters, three date formats and a default
 * timeout value. onCreate starts the data service, then app config, screen size, the image loader,
 * the share SDK and the push SDK in that order; onTerminate stops the share SDK.
 */
package com.syvero.toon.app;

import android.app.Application;
import android.util.DisplayMetrics;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.service.PerpareDataService;

import java.text.SimpleDateFormat;

public class YuanXinApplication extends Application {

	public static int screenWidth;
	public static int screenHeight;
	public static EventListener eventListener;
	public static DataListener dataListener;
	public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Evaluates to 10000; callers read the static directly.
	 */
	public static int defaultTimeout = 10 * 1000;
	
	private void initJPush(){
		// Push SDK debug logging is turned off before init.
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
	}
    
    public static void setEventListener(EventListener listener) {  
        eventListener = listener;  
    } 
    
    public static void setDataListener(DataListener listener)
    {
    	dataListener = listener;
    }
    
    
    /**
     * Reads width and height in pixels from the resources' display metrics; it runs only from
     * onCreate, so the statics keep the values from process start.
     */
    private void initScreenSize()
    {
    	DisplayMetrics dm = new DisplayMetrics();
		dm = this.getApplicationContext().getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
    }

	@Override
	public void onCreate() {
		super.onCreate();
		PerpareDataService.startService(this);
		AppConfig.init(getApplicationContext());
		initScreenSize();
		// Five loader threads at priority NORM_PRIORITY - 2, that is 5 - 2 = 3; the
		// frequency-limited memory cache gets 1024 * 1024 * 2 = 2097152 bytes, and disk cache
		// files are named by an MD5 hash of the image URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext()).threadPoolSize(5).
				threadPriority(Thread.NORM_PRIORITY - 2).memoryCacheSize(1500000). //1.5 Mb
		denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).
				memoryCache(new UsingFreqLimitedMemoryCache(1024 * 1024 * 2)).build();
		ImageLoader.getInstance().init(config);
		ShareSDK.initSDK(this);
		initJPush();
	}
	@Override
	public void onTerminate() {
		super.onTerminate();
		ShareSDK.stopSDK(this);
	}

}
