// Plain stand-in for Google Mobile Ads' InitializationStatus (no SDK is available here): carries
// nothing.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
