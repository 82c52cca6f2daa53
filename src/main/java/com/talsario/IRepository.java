package com.talsario;

/**
 * The weather requests a client can make: current weather, or a forecast for a number of days,
 * by place name, by latitude and longitude, or by the caller's IP address.
 */
public interface IRepository {

	void GetWeatherData(String key, RequestBlocks.GetBy getBy, String name) throws Exception;

	void GetWeatherData(String key, RequestBlocks.GetBy getBy, String name,
						RequestBlocks.Days days) throws Exception;

	void GetWeatherDataByLatLong(String key, String Lat, String Long) throws Exception;

	void GetWeatherDataByLatLong(String key, String Lat, String Long,
								 RequestBlocks.Days days) throws Exception;

	void GetWeatherDataByAutoIP(String key) throws Exception;

	void GetWeatherDataByAutoIP(String key, RequestBlocks.Days days) throws Exception;
}
