package com.ixvano.splashon_site;

import android.app.Application;
import android.content.pm.PackageManager;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.Volley;
import com.ixvano.splashon_site.database.DbDataHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * Holds what the screens share: the opened database helper, the request queue, the cache the
 * events pages are kept in for offline use, and the image loader set up at start.
 */
public class BaseApplication extends Application {

    /**
     * Read by GuestSyncAlarmReceiver: an alarm tick while the app is in the background stops the
     * alarm instead of syncing.
     */
    public static boolean sIsAppAtBackground = false;

    private static BaseApplication sInstance;

    private DbDataHelper mDbHelper;

    private RequestQueue mRequestQueue;

    private Cache mCache;

    public static BaseApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        mDbHelper = new DbDataHelper(this);
        mDbHelper.open();

        mCache = new DiskBasedCache(new File(getCacheDir(), "events"));
        mCache.initialize();

        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(getImageLoaderDefaultOptions()).build());
    }

    public DbDataHelper getDbHelper() {
        return mDbHelper;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return mRequestQueue;
    }

    public Cache getCache() {
        return mCache;
    }

    public static DisplayImageOptions getImageLoaderDefaultOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    public static DisplayImageOptions getImageLoaderDefaultOptions(int placeholder) {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(placeholder).showImageForEmptyUri(placeholder).showImageOnFail(placeholder).build();
    }

    public String getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
