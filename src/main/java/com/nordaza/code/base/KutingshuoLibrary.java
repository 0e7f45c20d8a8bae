/*
 * Application object that publishes itself through a static instance, sets the screen scale, loads
 * the product and server settings, and owns the shared HTTP client and the storage folders under
 * the app's files directory. onCreate must finish before getContext, initHttpClient or the stored
 * settings in ApplicationConfig are used. initHttpClient builds the client and resetHttpClient
 * drops it.
 */
package com.nordaza.code.base;

import android.content.Context;

import com.android.volley.ext.tools.HttpTools;
import com.eightd.libspeechane.Recorder;
import com.nordaza.code.debug.ApplicationConfig;
import com.nordaza.code.util.FileUtils;
import com.umeng.analytics.AnalyticsConfig;

import java.io.File;

/**
 * Application: 全局上下文、网络客户端和存储路径
 */
public class KutingshuoLibrary extends Library {
    private static KutingshuoLibrary instance = null;

    public Context appContext = null;
    public HttpTools kts = null;
    public boolean memoryCanUsed = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before ApplicationConfig.init, which reads the stored server address only once
        // getInstance is non-null.
        instance = this;
        appContext = getApplicationContext();
        initScreen(getResources().getDisplayMetrics());
        ApplicationConfig.init();
    }

    public static KutingshuoLibrary getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.appContext;
    }

    public static Context getAppContext() {
        return getContext();
    }

    /** The client joins each request path to the configured server address. */
    public synchronized void initHttpClient() {
        // Re-reads the configuration so a client built after a debug-panel change uses the new
        // address.
        ApplicationConfig.init();
        kts = new HttpTools(appContext, ApplicationConfig.serverUrl);
    }

    public synchronized void resetHttpClient() {
        if (kts != null) {
            // Stops the old client's download queue before it is dropped; both methods are
            // synchronized so a rebuild and a reset cannot interleave.
            kts.quitDownloadQueue();
        }
        kts = null;
    }

    public void setAppKeyAndChannel(String appKey, String channel) {
        AnalyticsConfig.setAppkey(appKey);
        AnalyticsConfig.setChannel(channel);
    }

    public void setAppKeyAndSecret(String appKey, String secret) {
        AnalyticsConfig.setSecretKey(secret);
    }

    /** Creates the storage folders; runs on a worker thread. */
    public void initialize() {
        FileUtils.mkHomeDir(getHomeDir());
        // mkdirs creates missing parents and returns false when the folder already exists, so
        // repeat calls change nothing.
        new File(getUnZipPath()).mkdirs();
        new File(getFileRootPath()).mkdirs();
    }

    public String getBasePath() {
        // Ends in a separator, so a files directory D yields D/home/, D/resource/ and D/listen/.
        return getFilesDir().getAbsolutePath() + File.separator;
    }

    public String getHomeDir() {
        return getBasePath() + "home" + File.separator;
    }

    /** Unit, lesson and picture-book packages are unpacked here. */
    public String getUnZipPath() {
        return getBasePath() + "resource" + File.separator;
    }

    public String getRootPath() {
        return getUnZipPath();
    }

    public String getDownloadDir() {
        return getUnZipPath();
    }

    public String getResourcePath() {
        return getUnZipPath();
    }

    /** Listening packages. */
    public String getFileRootPath() {
        return getBasePath() + "listen" + File.separator;
    }

    /** Seconds since the epoch. */
    public long getCurrentTime() {
        // Integer division truncates: 1999 ms gives 1.
        return System.currentTimeMillis() / 1000;
    }

    public long getTimeString() {
        return getCurrentTime();
    }

    /** Stops the speech evaluator and its capture: no more results, the next take starts clean. */
    public void resetRecorder() {
        Recorder.getInstance().stop();
    }

    public void stopEvaluator() {
        resetRecorder();
    }
}
