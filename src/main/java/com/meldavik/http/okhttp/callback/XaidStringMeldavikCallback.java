package com.meldavik.http.okhttp.callback;

import okhttp3.Call;

/** Receives a request's body as text, or its failure, on the main thread. */
public abstract class XaidStringMeldavikCallback {
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
