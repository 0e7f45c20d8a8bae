/*
 * Static product and server settings: init copies the selected product id into the public ids, and
 * the server and image addresses come from preferences saved by the debug panel, defaulting to
 * AppConstants.SERVER_URL. setType, reset and setServerUrl each change a setting and then call
 * init again.
 */
package com.nordaza.code.debug;

import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.PreferencesUtil;

/**
 * 产品配置: 产品 id、服务器地址(调试面板可改)
 */
public class ApplicationConfig {
    /** 调试面板保存的服务器地址 */
    public static final String SERVER_URL_KEY = "DEBUG_SERVER_URL";
    /** 调试面板保存的图片服务器地址 */
    public static final String IMAGE_SERVER_KEY = "DEBUG_IMAGE_SERVER";
    public static final String DEFAULT_TYPE = "16384";

    private static ApplicationConfig instance = null;
    /**
     * Selected product id; init copies it into applicationId and appId.
     */
    private static String type = DEFAULT_TYPE;

    public static String applicationId = DEFAULT_TYPE;
    /** 听力资源包的产品号 */
    public static String appId = DEFAULT_TYPE;
    public static String curriculumId = "11";
    public static String curriculumVersion = curriculumId;
    public static String serverUrl = AppConstants.SERVER_URL;
    public static String imageServer = AppConstants.SERVER_URL + "files/";

    public static synchronized ApplicationConfig getInstance() {
        if (instance == null) {
            instance = new ApplicationConfig();
        }
        return instance;
    }

    /**
     * Idempotent: applies the selected product and the address setting, keeping what setConfig or
     * setType chose.
     */
    public static void init() {
        applicationId = type;
        appId = type;
        curriculumVersion = curriculumId;
        // Without the application instance the stored addresses are skipped and the defaults stay.
        if (KutingshuoLibrary.getInstance() != null) {
            serverUrl = PreferencesUtil.getPreferences(SERVER_URL_KEY, AppConstants.SERVER_URL);
            // With no stored image address it follows the server address plus files/.
            imageServer = PreferencesUtil.getPreferences(IMAGE_SERVER_KEY, serverUrl + "files/");
        }
    }

    public static void initConfig() {
        init();
    }

    public static void setConfig(String productId) {
        setType(productId);
    }

    public static void setType(String productId) {
        // An empty id keeps the current product, but init still runs.
        if (!CheckUtil.isEmpty(productId)) {
            type = productId;
        }
        init();
    }

    public static void reset() {
        type = DEFAULT_TYPE;
        init();
    }

    /** Saves the address setting and rebuilds the HTTP client with it. */
    public static void setServerUrl(String url, String imageUrl) {
        PreferencesUtil.putPreferences(SERVER_URL_KEY, url);
        PreferencesUtil.putPreferences(IMAGE_SERVER_KEY, imageUrl);
        init();
        // Needs the application instance; the next initHttpClient builds a client on the new
        // address.
        KutingshuoLibrary.getInstance().resetHttpClient();
    }

    public boolean isPayEnabled() {
        return true;
    }
}
