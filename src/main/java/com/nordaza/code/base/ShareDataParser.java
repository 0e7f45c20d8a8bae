/*
 * Pulls key=value pairs out of a share link into the public params map, then checks whether the
 * link carries the main-activity key. handleShareUrl runs parseShareData first, which sets parsed
 * once any pair is stored, and only then calls isMainKeyMatched. params is never cleared, so one
 * instance reused for several links keeps earlier pairs, and a repeated key takes the later value.
 */
package com.nordaza.code.base;

import android.app.Activity;

import com.nordaza.code.util.Log;

import java.util.HashMap;

public class ShareDataParser {
    public boolean parsed = false;
    public HashMap<String, String> params = new HashMap<String, String>();

    public void parseShareData(String url) {
        String[] keyValues;
        // Web links contain SHARE_SCHEME_PREFIX followed by "web", and the query starts five
        // characters after the first "//web". For example, the prefix plus "webid=7&t=2" stores
        // id→7 and t→2.
        if (url.indexOf(AppConstants.SHARE_SCHEME_PREFIX + "web") >= 0) {
            String paramWeb = url.substring(url.indexOf("//web") + 5, url.length());
            keyValues = paramWeb.split("&");
            for (int i = 0; i < keyValues.length; i++) {
                String[] keyValuePair = keyValues[i].split("=");
                // A piece that does not split into exactly two parts, such as a bare key or a
                // value holding another '=', is skipped.
                if (keyValuePair.length == 2) {
                    System.out.println(keyValuePair[0] + "  " + keyValuePair[1]);
                    params.put(keyValuePair[0], keyValuePair[1]);
                    Log.d("tg", "====shareDataMsg=  " + keyValuePair[0] + keyValuePair[1]);
                }
            }
        } else {
            // Other links take the text after "data/", or failing that after "data?". If neither
            // appears, indexOf gives -1 and parsing starts at index 4.
            String paramWeb = url.substring(
                    url.indexOf("data/") > -1 ? (url
                            .indexOf("data/") + 5) : (url
                            .indexOf("data?") + 5), url.length());

            keyValues = paramWeb.split("&");
            for (int i = 0; i < keyValues.length; i++) {
                String[] keyValuePair = keyValues[i].split("=");
                if (keyValuePair.length == 2) {
                    System.out.println(keyValuePair[0] + "  " + keyValuePair[1]);
                    params.put(keyValuePair[0], keyValuePair[1]);
                    Log.d("tg", "====shareDataMsg= productId=>2"
                            + keyValuePair[0] + keyValuePair[1]);
                }
            }

        }
        if (!params.isEmpty()) {
            parsed = true;
        }
    }

    public boolean handleShareUrl(Activity activity, String url) {
        parseShareData(url);
        if (parsed) {
            // A link that parsed but fails the key check turns parsed back to false, so the result
            // reflects both steps.
            parsed = isMainKeyMatched(activity);
        }
        return parsed;
    }

    private String getMainActivityKey() {
        String matchedKey = null;
        // Only the presence of the mainactivity parameter is tested; its value is never read.
        if (params.containsKey("mainactivity")) {
            matchedKey = "mainactivity";
        }
        return matchedKey;
    }

    public boolean isMainKeyMatched(Activity activity) {
        String mainKeyName;
        if (!params.isEmpty()) {
            mainKeyName = getMainActivityKey();
            // The null check must come first because a switch on a null String throws
            // NullPointerException.
            if (mainKeyName == null) {
                return false;
            }
            switch (mainKeyName) {
                case "mainkey":
                    return true;
            }
        }
        return false;
    }

}
