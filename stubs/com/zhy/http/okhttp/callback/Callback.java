// Stands for okhttputils 2.0.x (com.zhy.http.okhttp.callback.Callback<T>): turns a response into
// T off the main thread, then reports onResponse or onError on it.
package com.zhy.http.okhttp.callback;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/**
 * Has no onBefore or onAfter hooks, unlike the library's Callback, which calls them around each
 * request.
 */
public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Request request, Exception e);

    public abstract void onResponse(T response);

    /** Download progress, 0..1, on the main thread. */
    public void inProgress(float progress) {
    }
}
