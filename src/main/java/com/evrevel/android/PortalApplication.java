package com.evrevel.android;

import android.app.Application;

import com.beardedhen.androidbootstrap.TypefaceProvider;

/**
 * Registers the Bootstrap icon fonts once at start, before any Bootstrap view is inflated.
 */
public class PortalApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        TypefaceProvider.registerDefaultIconSets();
    }
}
