// Plain stand-in for Google Mobile Ads' AdRequest (no SDK is available here): an empty request.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
