/*
 * When the application process starts, binds to a service reached through the
 * com.drabefen.android.service.BIND action, handing over a ServiceBinding that carries this
 * object's connection and callback fields.
 */
package com.fenbevik.fenbevik.commonapi;

import android.app.Application;
import android.content.Intent;

import binding.ServiceBinding;

import app.drabefen.DrabeFenServiceConnection;

import app.callbacks.Callback;

import drabefen.commonapi.CommonApiService;

public class DrabeFenApplicationContext extends Application {
    public static volatile CommonApiService instance = null;
    public final DrabeFenServiceConnection serviceConnection = new DrabeFenServiceConnection(this, 29);
    public final Callback serviceFilter = new Callback(7);

    @Override
    public final void onCreate() {
        super.onCreate();
        ServiceBinding binding = new ServiceBinding();
        binding.connection = serviceConnection;
        binding.callback = serviceFilter;
        // BIND_AUTO_CREATE has the system create the service if needed and keep it alive while
        // this binding lasts.
        bindService(new Intent("com.drabefen.android.service.BIND"), binding, BIND_AUTO_CREATE);
    }
}
