// Plain stand-in for Google Mobile Ads' LoadAdError (no SDK is available here): the error every
// load of the stand-in reports.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
