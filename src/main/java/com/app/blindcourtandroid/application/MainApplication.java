/*
 * Sets up app-wide services once per process, before any activity starts. It initializes GameUtils
 * with the application context, then the Facebook SDK and the Mobile Ads SDK. Last it passes the
 * SERIF family and a bundled font file to TypefaceUtil.
 */
package com.app.blindcourtandroid.application;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.app.blindcourtandroid.utils.GameUtils;
import com.app.blindcourtandroid.utils.TypefaceUtil;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MainApplication extends MultiDexApplication {


    @Override
    public void onCreate() {
        super.onCreate();
        GameUtils.init(getApplicationContext());

        FacebookSdk.sdkInitialize(getApplicationContext());

        // Initialization is asynchronous and the listener only logs; ad loads in LoginActivity are
        // not made to wait for it.
        MobileAds.initialize(MainApplication.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.i("MainApplication", "onInitializationComplete");
            }
        });

        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "oswald_regular.ttf");

        Log.i("MainApplication", "onCreate Called");
    }
}
