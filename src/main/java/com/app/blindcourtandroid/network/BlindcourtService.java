/*
 * Retrofit endpoint that issues a GET to the relative path config and returns the body as a String
 * call.
 */
package com.app.blindcourtandroid.network;

import retrofit2.Call;
import retrofit2.http.GET;

public interface BlindcourtService {
	@GET("config")
	Call<String> mobileConfig();
}
