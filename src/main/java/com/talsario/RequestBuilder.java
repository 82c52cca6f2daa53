package com.talsario;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the part of a request address that follows the service's base URL, for example
 * "current.json?key=K&q=Cittadina" or "forecast.json?key=K&q=45.1,9.2&days=3". Values are
 * URL-encoded as UTF-8.
 */
public class RequestBuilder {

	public static String PrepareRequest(RequestBlocks.MethodType methodType, String key,
										RequestBlocks.GetBy getBy, String name)
			throws UnsupportedEncodingException {
		// CityName is the only GetBy: the name goes as q unchanged.
		return Prepare(methodType, key, Encode(name));
	}

	public static String PrepareRequest(RequestBlocks.MethodType methodType, String key,
										RequestBlocks.GetBy getBy, String name,
										RequestBlocks.Days days)
			throws UnsupportedEncodingException {
		return PrepareRequest(methodType, key, getBy, name) + DaysParam(days);
	}

	public static String PrepareRequestByLatLong(RequestBlocks.MethodType methodType, String key,
												 String Lat, String Long)
			throws UnsupportedEncodingException {
		// The comma between the two values is sent as it is.
		return Prepare(methodType, key, Encode(Lat) + "," + Encode(Long));
	}

	public static String PrepareRequestByLatLong(RequestBlocks.MethodType methodType, String key,
												 String Lat, String Long, RequestBlocks.Days days)
			throws UnsupportedEncodingException {
		return PrepareRequestByLatLong(methodType, key, Lat, Long) + DaysParam(days);
	}

	public static String PrepareRequestByAutoIP(RequestBlocks.MethodType methodType, String key)
			throws UnsupportedEncodingException {
		return Prepare(methodType, key, "auto:ip");
	}

	public static String PrepareRequestByAutoIP(RequestBlocks.MethodType methodType, String key,
												RequestBlocks.Days days)
			throws UnsupportedEncodingException {
		return PrepareRequestByAutoIP(methodType, key) + DaysParam(days);
	}

	private static String Prepare(RequestBlocks.MethodType methodType, String key, String query)
			throws UnsupportedEncodingException {
		return methodType.getMethod() + "?key=" + Encode(key) + "&q=" + query;
	}

	private static String DaysParam(RequestBlocks.Days days) {
		return "&days=" + days.getDays();
	}

	private static String Encode(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(value, "UTF-8");
	}
}
