/*
 * Carries one hourly weather record as Gson reads it from a JSON object, with each field bound to
 * its key by SerializedName. Most readings come in pairs in two units, for example temp_c with
 * temp_f and wind_kph with wind_mph. No code here converts between the units, so each setter
 * changes only its own field. The fields are public and also reachable through getters and
 * setters, so both ways of access read and write the same state.
 */
package com.talsario.datamodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Hour implements Serializable {
	/**
	 * Fixes the Java serialization version; serializing an Hour also needs the Condition it holds
	 * to be serializable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Gson fills each field by the key named in its annotation, so renaming a Java field keeps the
	 * JSON mapping, while changing the annotation's key breaks it.
	 */
	@SerializedName("time_epoch")
	public int time_epoch;

	@SerializedName("time")
	public String time;

	@SerializedName("temp_c")
	public double temp_c;

	@SerializedName("temp_f")
	public double temp_f;

	/**
	 * Package-private like wind_dir, so code outside this package reaches it only through
	 * getCondition and setCondition.
	 */
	@SerializedName("condition")
	Condition condition;

	@SerializedName("wind_mph")
	public double wind_mph;

	@SerializedName("wind_kph")
	public double wind_kph;

	@SerializedName("wind_degree")
	public int wind_degree;

	@SerializedName("wind_dir")
	String wind_dir;

	@SerializedName("pressure_mb")
	public double pressure_mb;

	@SerializedName("pressure_in")
	public double pressure_in;

	@SerializedName("precip_mm")
	public double precip_mm;

	@SerializedName("precip_in")
	public double precip_in;

	@SerializedName("humidity")
	public int humidity;

	@SerializedName("cloud")
	public int cloud;

	@SerializedName("feelslike_c")
	public double feelslike_c;

	@SerializedName("feelslike_f")
	public double feelslike_f;

	@SerializedName("windchill_c")
	public double windchill_c;

	@SerializedName("windchill_f")
	public double windchill_f;

	@SerializedName("heatindex_c")
	public double heatindex_c;

	@SerializedName("heatindex_f")
	public double heatindex_f;

	@SerializedName("dewpoint_c")
	public double dewpoint_c;

	@SerializedName("dewpoint_f")
	public double dewpoint_f;

	/**
	 * will_it_rain and will_it_snow are plain ints copied from the JSON; no code here limits their
	 * values.
	 */
	@SerializedName("will_it_rain")
	public int will_it_rain;

	@SerializedName("will_it_snow")
	public int will_it_snow;

	/**
	 * Starts with an empty Condition, so getCondition on a freshly built Hour is not null; Gson
	 * replaces it when the JSON has a condition object.
	 */
	public Hour() {
		condition = new Condition();
	}

	public int getTimeEpoch() {
		return time_epoch;
	}

	/**
	 * Nothing ties time_epoch to time; setting one leaves the other as it was.
	 */
	public void setTimeEpoch(int epoch) {
		this.time_epoch = epoch;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String s) {
		this.time = s;
	}

	public double getTempC() {
		return temp_c;
	}

	/**
	 * Takes a boxed Double that is unboxed into the primitive field, so passing null throws
	 * NullPointerException; the same holds for setTempF.
	 */
	public void setTempC(Double tempC) {
		this.temp_c = tempC;
	}

	public double getTempF() {
		return temp_f;
	}

	public void setTempF(Double tempF) {
		this.temp_f = tempF;
	}

	public Condition getCondition() {
		return condition;
	}

	/**
	 * Accepts null, after which getCondition returns null.
	 */
	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	public double getWindMph() {
		return wind_mph;
	}

	public void setWindMph(double wind_mph) {
		this.wind_mph = wind_mph;
	}

	public double getWindKph() {
		return wind_kph;
	}

	public void setWindKph(double wind_kph) {
		this.wind_kph = wind_kph;
	}

	public int getWindDegree() {
		return wind_degree;
	}

	public void setWindDegree(int wind_degree) {
		this.wind_degree = wind_degree;
	}

	public String getWindDir() {
		return wind_dir;
	}

	/**
	 * Stored as given; wind_degree is not recomputed from it.
	 */
	public void setWindDir(String wind_dir) {
		this.wind_dir = wind_dir;
	}

	public double getPressureMb() {
		return pressure_mb;
	}

	public void setPressureMb(double pressure_mb) {
		this.pressure_mb = pressure_mb;
	}

	public double getPressureIn() {
		return pressure_in;
	}

	public void setPressureIn(double pressure_in) {
		this.pressure_in = pressure_in;
	}

	public double getPrecipMm() {
		return precip_mm;
	}

	public void setPrecipMm(double precip_mm) {
		this.precip_mm = precip_mm;
	}

	public double getPrecipIn() {
		return precip_in;
	}

	public void setPrecipIn(double precip_in) {
		this.precip_in = precip_in;
	}

	public int getHumidity() {
		return humidity;
	}

	public void setHumidity(int humidity) {
		this.humidity = humidity;
	}

	public int getCloud() {
		return cloud;
	}

	public void setCloud(int cloud) {
		this.cloud = cloud;
	}

	public double getFeelslikeC() {
		return feelslike_c;
	}

	public void setFeelslikeC(double feelslike_c) {
		this.feelslike_c = feelslike_c;
	}

	public double getFeelslikeF() {
		return feelslike_f;
	}

	public void setFeelslikeF(double feelslike_f) {
		this.feelslike_f = feelslike_f;
	}

	public double getWindchillC() {
		return windchill_c;
	}

	public void setWindchillC(double windchill_c) {
		this.windchill_c = windchill_c;
	}

	public double getWindchillF() {
		return windchill_f;
	}

	public void setWindchillF(double windchill_f) {
		this.windchill_f = windchill_f;
	}

	public double getHeatindexC() {
		return heatindex_c;
	}

	public void setHeatindexC(double heatindex_c) {
		this.heatindex_c = heatindex_c;
	}

	public double getHeatindexF() {
		return heatindex_f;
	}

	public void setHeatindexF(double heatindex_f) {
		this.heatindex_f = heatindex_f;
	}

	public double getDewpointC() {
		return dewpoint_c;
	}

	public void setDewpointC(double dewpoint_c) {
		this.dewpoint_c = dewpoint_c;
	}

	public double getDewpointF() {
		return dewpoint_f;
	}

	public void setDewpointF(double dewpoint_f) {
		this.dewpoint_f = dewpoint_f;
	}

	public int getWillItRain() {
		return will_it_rain;
	}

	public void setWillItRain(int will_it_rain) {
		this.will_it_rain = will_it_rain;
	}

	public int getWillItSnow() {
		return will_it_snow;
	}

	public void setWillItSnow(int will_it_snow) {
		this.will_it_snow = will_it_snow;
	}
}
