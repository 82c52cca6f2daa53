package com.talsario.datamodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A forecast: one entry per day asked for.
 */
public class Forecast implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("forecastday")
	public List<ForecastDay> forecastday;

	/**
	 * One forecast day: its date ("yyyy-MM-dd") and the day's figures.
	 */
	public static class ForecastDay implements Serializable {
		private static final long serialVersionUID = 1L;

		@SerializedName("date")
		public String date;

		@SerializedName("day")
		public Day day;
	}

	/**
	 * The figures of one forecast day.
	 */
	public static class Day implements Serializable {
		private static final long serialVersionUID = 1L;

		@SerializedName("maxtemp_c")
		public double maxtemp_c;

		@SerializedName("mintemp_c")
		public double mintemp_c;

		@SerializedName("condition")
		public Condition condition;
	}
}
