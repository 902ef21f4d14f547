// Stand-in for the engine's UZModuleContext: one script call, carrying the script's argument
// object and keeping the reply that the script's callback function(ret, err) would get.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONObject;

public class UZModuleContext {

    private final UZWebView webView;
    private final JSONObject params;
    private JSONObject ret;
    private JSONObject err;

    public UZModuleContext(UZWebView webView, JSONObject params) {
        this.webView = webView;
        this.params = params;
    }

    public String optString(String name, String defaultValue) {
        return params.has(name) ? params.optString(name) : defaultValue;
    }

    public Context getContext() {
        return webView.getContext();
    }

    public void success(JSONObject ret, boolean delete) {
        this.ret = ret;
        this.err = null;
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        this.ret = ret;
        this.err = err;
    }

    public JSONObject getRet() {
        return ret;
    }

    public JSONObject getErr() {
        return err;
    }
}
