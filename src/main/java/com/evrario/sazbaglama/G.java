/*
 * Runs once per process before any activity starts, creating the records folder under the
 * app-specific external files directory and publishing its absolute path.
 */
package com.evrario.sazbaglama;

import android.app.Application;

import java.io.File;

/**
 * The application. It holds recAddress, the folder that recordings are written to and listed
 * from, and makes sure that folder exists.
 */
public class G extends Application {
    public static String recAddress;

    @Override
    public void onCreate() {
        super.onCreate();
        File dir = new File(getExternalFilesDir(null), "records");
        dir.mkdirs();
        recAddress = dir.getAbsolutePath();
    }
}
