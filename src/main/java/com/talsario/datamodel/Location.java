/*
 * Holds a weather answer's place name, country, latitude and longitude, each filled by Gson from
 * the JSON key in its annotation.
 */
package com.talsario.datamodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The place an answer is for.
 */
public class Location implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("name")
	public String name;

	@SerializedName("country")
	public String country;

	@SerializedName("lat")
	public double lat;

	@SerializedName("lon")
	public double lon;
}
