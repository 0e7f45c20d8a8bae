// Stand-in for the outside HTTP SDK's callback interface (com.android.volley.ext), which can't be had.
package com.android.volley.ext;

/** Callbacks of one request, download or upload: onStart, then a result or an error, then onFinish. */
public interface HttpCallback {
    void onStart();

    void onFinish();

    void onResult(String result);

    void onError(Exception ex);

    void onErrorFaild(Exception ex);

    void onCancelled();

    void onLoading(long count, long current);
}
