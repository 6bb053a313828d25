/*
 * Sends blocking HTTP GET and POST requests built from a parameter map and returns the response
 * body as one string. Both methods URL-encode each value and join the pairs as key=value separated
 * by &. GET appends them as a query string and POST writes them as a form body. One shared static
 * timeout, chosen by whichever setter ran last, is used for both connect and read. Errors are
 * printed rather than thrown, so callers get an empty or partial string instead of an exception.
 */
package com.http.function;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpFunction {

	/**
	 * Every call to httpGet or httpPost overwrites this with the final URL, including the GET
	 * query string, so it only ever holds the latest request.
	 */
	public static  String testUrl;//just for test
	/**
	 * Holds the encoded key=value string of the latest request.
	 */
	public static  String testParams;//just for test
	
	private static final short MilSecondsPerSecond = 1000;
	/**
	 * Only a value above 0 is used when the timeout is chosen, so 0 or a negative value counts as
	 * unset.
	 */
	private static short timeSecond = -1; // -1 means not set
	private static int timeMilSecond = -1; // milliseconds take precedence over seconds
	
	/**
	 * Clears the millisecond setting so that this value takes effect. For example, 5 becomes a
	 * 5000 ms connect and read timeout.
	 */
	public static void SetTimeoutSecond(short second)
	{
		HttpFunction.timeSecond = second;
		HttpFunction.timeMilSecond = -1;
	}
	
	/**
	 * Clears the seconds setting. A value of 0 or below therefore leaves a timeout of 0, which
	 * HttpURLConnection treats as waiting indefinitely.
	 */
	public static void SetTimeoutMilSecond(int MilSecond)
	{
		HttpFunction.timeSecond = -1;
		HttpFunction.timeMilSecond = MilSecond; 
	}
	
	//http get method
	public static String httpGet(String url, Map<String, Object> params) {
		return httpGet(url, params, "UTF-8");
	}

	//http get method
	public static String httpGet(String url, Map<String, Object> params, String encoding) {
		// create parameter list
		StringBuffer param = new StringBuffer();
		// Only the values go through URLEncoder. Keys are appended unchanged, so they must already
		// be valid in a query string or form body.
		if (null != params && params.size() > 0) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				param.append(entry.getKey());
				param.append("=");

				try {
					param.append(URLEncoder.encode(entry.getValue().toString(), encoding));
					param.append("&");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			// Removes the trailing separator. For a map holding a=1 and b=x y, the buffer becomes
			// "a=1&b=x+y&" and then "a=1&b=x+y".
			param.deleteCharAt(param.length()-1);
		}

		URL strUrl = null;
		HttpURLConnection urlConnection = null;
		InputStreamReader isr = null;
		BufferedReader reader = null;

		try {
			if (null == param || param.length() <= 0) {
				strUrl = new URL(url);
			} else {
				strUrl = new URL(url+ "?" + param.toString());
			}
			
			HttpFunction.testUrl = strUrl.toString();
			HttpFunction.testParams = param.toString();

			// create a connection established
			urlConnection = (HttpURLConnection) strUrl.openConnection();
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			int milSecond ;
			// Milliseconds take precedence over seconds, and with neither set the timeout is 0.
			// The short-times-short product is computed in int, so even 32767 s gives 32767000 ms
			// without overflow.
			if(timeMilSecond > 0)
			{
				milSecond = timeMilSecond;
			}
			else if( timeSecond >0)
			{
				milSecond = timeSecond * MilSecondsPerSecond;
			}
			else
			{
				milSecond = 0;
			}
			urlConnection.setConnectTimeout(milSecond);
			urlConnection.setReadTimeout(milSecond);
			// getInputStream sends the request, and an HTTP error status makes it throw, which
			// lands in the catch below.
			isr = new InputStreamReader(urlConnection.getInputStream());
			reader = new BufferedReader(isr);

			// The same buffer is reused for the response, so the query string is cleared before
			// reading.
			if(param.length() != 0)
				param.delete(0, param.length());

			String line = "";
			// readLine strips line terminators, so a multi-line body comes back joined without
			// newlines.
			while ((line = reader.readLine()) != null) {
				param.append(line);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != reader)
					reader.close();
				if (null != isr)
					isr.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (null != urlConnection) {
					urlConnection.disconnect();
				}
			}
		}

		return param != null ? param.toString() : null;
	}

	//http post method
	public static String httpPost(String url, Map<String, Object> params) {
		return httpPost(url, params, "UTF-8");
	}

	//http post method
	public static String httpPost(String url, Map<String, Object> params, String encoding) {
		// create parameter list
		StringBuffer param = new StringBuffer();
		if (null != params && params.size() > 0) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				param.append(entry.getKey());
				param.append("=");

				try {
					param.append(URLEncoder.encode(entry.getValue().toString(), encoding));
					param.append("&");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			param.deleteCharAt(param.length()-1);
		}
		
		// This is recorded before any connection is made, so it is set even when the URL is
		// malformed or the request fails.
		HttpFunction.testParams = param.toString();

		URL strUrl = null;
		HttpURLConnection urlConnection = null;
		InputStreamReader isr = null;
		BufferedReader reader = null;

		try {
			strUrl = new URL(url);
			HttpFunction.testUrl = strUrl.toString();
			// create a connection established
			urlConnection = (HttpURLConnection) strUrl.openConnection();

			urlConnection.setRequestMethod("POST");

			// setDoOutput(true) must come before getOutputStream can carry the form body. Caching
			// is turned off so that each POST reaches the server.
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setUseCaches(false);

			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			int milSecond ;
			if(timeMilSecond > 0)
			{
				milSecond = timeMilSecond;
			}
			else if( timeSecond >0)
			{
				milSecond = timeSecond * MilSecondsPerSecond;
			}
			else
			{
				milSecond = 0;
			}
			urlConnection.setConnectTimeout(milSecond);
			urlConnection.setReadTimeout(milSecond);

			// The body is written only when there are parameters. With an empty or null map, no
			// body is written.
			if (null != param && param.length() > 0) {

				OutputStreamWriter outStream = new OutputStreamWriter(urlConnection.getOutputStream());
				outStream.write(param.toString());
				outStream.flush();
			}

			// Asking for a header makes the connection send the request, including the body
			// written above, and read the response headers.
			String contentLength = urlConnection.getHeaderField("Content-Length");

			if(param.length() != 0)
				param.delete(0, param.length());

			// read contents from responses; a chunked response has no Content-Length
			if (contentLength == null || Integer.parseInt(contentLength) > 0) {
				// This is reached when Content-Length is missing or positive. A declared length of
				// 0 skips reading, and the method returns an empty string.
				isr = new InputStreamReader(urlConnection.getInputStream());
				reader = new BufferedReader(isr);

				String line = "";
				while ((line = reader.readLine()) != null) {
					param.append(line);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != reader)
					reader.close();
				if (null != isr)
					isr.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (null != urlConnection) {
					urlConnection.disconnect();
				}
			}
		}

		return param != null ? param.toString() : null;
	}
}
