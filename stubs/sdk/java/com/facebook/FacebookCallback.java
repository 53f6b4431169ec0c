// Plain stand-in for the Facebook SDK's FacebookCallback (no SDK is available here): the result
// callback of a login.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
