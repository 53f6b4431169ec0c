// Plain stand-in for the Facebook SDK's LoginResult (no SDK is available here); never made, as no
// login succeeds.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private AccessToken accessToken;

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
