// Plain stand-in for Google Mobile Ads' OnInitializationCompleteListener (no SDK is available here).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
