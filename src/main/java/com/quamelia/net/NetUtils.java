/*
 * Holds the server base URL used by the API adapters, and runs a blocking HTTP GET that returns
 * the response body as a string.
 */
package com.quamelia.net;

import com.quamelia.utils.ConversionUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtils
{
	private static final String BASE_URL = "http://apps.sample-host.example/";

	public String getBaseURL()
	{
		return BASE_URL;
	}

	public static String executeGetRequest(String requestUrl)
	{
		HttpURLConnection urlConnection = null;
		try
		{
			URL url = new URL(requestUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			// The body is fully read into the return value before the finally block disconnects.
			// Any IOException, including one raised for an error status, makes the method return
			// null.
			return ConversionUtils.convertStreamToString(new BufferedInputStream(urlConnection.getInputStream()));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (urlConnection != null)
			{
				urlConnection.disconnect();
			}
		}
		return null;
	}
}
