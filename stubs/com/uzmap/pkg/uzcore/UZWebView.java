// Stand-in for the engine's UZWebView, which no registry serves: it only carries the page's
// context, the one thing the modules take from it.
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZWebView {

    private final Context context;

    public UZWebView(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
