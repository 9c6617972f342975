/*
 * Android bound service whose onBind returns the same AppIronStub binder on every call, created
 * once per service instance.
 */
package com.ixvivia.appiron.android.service;

import appiron.AppIronStub;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AppIronService extends Service {

    private final IAppIronService.Stub binder = new AppIronStub();
    @Override public IBinder onBind(Intent intent) { return binder; }
}
