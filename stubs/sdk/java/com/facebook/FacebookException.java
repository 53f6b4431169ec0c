// Plain stand-in for the Facebook SDK's FacebookException (no SDK is available here).
package com.facebook;

public class FacebookException extends RuntimeException {
}
