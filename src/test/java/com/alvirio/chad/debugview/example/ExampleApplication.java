/*
 * Application that calls DebugUtil.initialize once at process start, so list loading begins before
 * any Activity attaches.
 */
package com.alvirio.chad.debugview.example;

import android.app.Application;

import com.alvirio.chad.debugview.DebugUtil;

/**
 * An app's Application: initializes DebugView once, as DebugUtil asks.
 */
public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DebugUtil.initialize(this);
    }
}
