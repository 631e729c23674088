// Stand-in for StartApp's component locator (com.startapp.sdk.components.ComponentLocator): one per process.
package com.startapp.sdk.components;

import android.content.Context;

public class ComponentLocator {

    private static ComponentLocator instance;
    private final Context context;

    private ComponentLocator(Context context) {
        this.context = context;
    }

    public static synchronized ComponentLocator getInstance(Context context) {
        if (instance == null) {
            instance = new ComponentLocator(context.getApplicationContext());
        }
        return instance;
    }

    /** The application context is all the app information the stand-in provides. */
    public Context getInfoProvider() {
        return context;
    }
}
