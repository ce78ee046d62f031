/*
 * Declares the Retrofit endpoints the app calls on its server: user login, fetching a plist by
 * relative path, and push device registration. Each method returns nothing and hands the raw
 * response to its callback.
 */
package com.quamelia.net;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ApiService
{
	@GET("/app/user.cfm")
	void authenticateUser(
			@Query("action") String action,
			@Query("username") String username,
			@Query("password") String password,
			Callback<Response> callback);

	/**
	 * The path is resolved against the adapter's endpoint. The ETag in If-None-Match lets the
	 * server answer 304 when the file has not changed.
	 */
	@GET("/{path}")
	void getHomePlist(
			@Path("path") String path,
			@Header("If-None-Match") String etag,
			Callback<Response> callback);
	
	@GET("/pushmessaging/registerdevice.php")
	void registerDevice(
			@Query("regid") String regId,
			@Query("appid") String appId,
			@Query("appversion") String appVersion,
			@Query("deviceid") String deviceId,
			Callback<Response> callback);
}
