package com.raldera.garbage.datamodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One city marker of the city_markers list in CityMarkers.
 */
public class GMarker implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("name")
	String name;

	@SerializedName("description")
	String description;

	@SerializedName("lat")
	double lat;

	@SerializedName("lng")
	double lng;

	@SerializedName("type")
	String type;

}
