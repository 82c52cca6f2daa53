package com.talsario.datamodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A whole answer: the place, the current weather and, for a forecast request, the forecast.
 */
public class WeatherModel implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("location")
	public Location location;

	@SerializedName("current")
	public Current current;

	@SerializedName("forecast")
	public Forecast forecast;
}
