/*
 * Builds Retrofit ApiService instances for three kinds of endpoint: the client folder under the
 * base URL (optionally its plists subfolder), the bare base URL, and any URL the caller gives. The
 * first two are cached in static fields and reused, while the generic one is rebuilt on every
 * call. Each private constructor fills only the one RestAdapter field that its factory method
 * reads.
 */
package com.quamelia.net;

import java.io.File;

import retrofit.RestAdapter;

public class ApiServiceAdapter
{
	private static ApiService apiService;
	private static boolean apiServiceIsFullData;
	private static ApiService apiServiceWithoutClient;
	private RestAdapter adapter;
	private RestAdapter adapterWithoutClient;
	private RestAdapter adapterGeneric;
	private static ApiService apiGenericService;

	// The second parameter only distinguishes this constructor's signature.
	private ApiServiceAdapter(String url, String unused)
	{
		adapterGeneric = new RestAdapter.Builder().setEndpoint(url).setLogLevel(RestAdapter.LogLevel.BASIC).build();
	}

	private ApiServiceAdapter()
	{
		adapterWithoutClient = new RestAdapter
				.Builder()
				.setEndpoint(new NetUtils().getBaseURL())
				.setLogLevel(RestAdapter.LogLevel.BASIC)
				.build();
	}

	private ApiServiceAdapter(String client, boolean isFullData)
	{
		if(isFullData)
		{
			adapter = new RestAdapter
					.Builder()
					.setEndpoint(new NetUtils().getBaseURL() + "clients" + File.separator + client + "/plists")
					.setLogLevel(RestAdapter.LogLevel.BASIC)
					.build();
		}
		else
		{
			adapter = new RestAdapter
					.Builder()
					.setEndpoint(new NetUtils().getBaseURL() + "clients" + File.separator + client)
					.setLogLevel(RestAdapter.LogLevel.BASIC)
					.build();
		}
	}

	/**
	 * The cached service is rebuilt whenever the requested mode differs from the cached one. So
	 * the calls getInstance(true) then getInstance(false) each create a new adapter: first with an
	 * endpoint of the base URL, "clients", the separator, the client and "/plists", then the same
	 * endpoint without "/plists".
	 */
	public static ApiService getInstance(boolean isFullData)
	{
		if (apiService == null || apiServiceIsFullData != isFullData)
		{
			ApiServiceAdapter adapterService = new ApiServiceAdapter("iuoe407", isFullData);
			apiService = adapterService.adapter.create(ApiService.class);
			apiServiceIsFullData = isFullData;
		}
		return apiService;
	}

	public static ApiService getInstanceWithoutClient()
	{
		if (apiServiceWithoutClient == null)
		{
			ApiServiceAdapter adapterService = new ApiServiceAdapter();
			apiServiceWithoutClient = adapterService.adapterWithoutClient.create(ApiService.class);
		}
		return apiServiceWithoutClient;
	}

	public static ApiService getInstanceGeneric(String url)
	{
		ApiServiceAdapter adapterService = new ApiServiceAdapter(url, null);
		return adapterService.adapterGeneric.create(ApiService.class);
	}
}
