// Plain stand-in for the Facebook SDK's AccessToken (no SDK is available here): nobody is ever
// signed in, so there is no current token.
package com.facebook;

public final class AccessToken {
    private String userId;

    public static boolean isCurrentAccessTokenActive() {
        return false;
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public String getUserId() {
        return userId;
    }
}
