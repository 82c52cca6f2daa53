/*
 * Wraps the GMarker list that Gson reads from the city_markers key; the constructor starts the
 * list empty, so a missing key leaves an empty list rather than null.
 */
package com.raldera.garbage.datamodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CityMarkers implements Serializable {
	private static final long serialVersionUID = 1L;
	
	@SerializedName("city_markers")
	ArrayList<GMarker> markerlist;
	
	public CityMarkers()
	{
		markerlist = new ArrayList<GMarker>();
	}
	
	public ArrayList<GMarker> getMarkerList() {
		return markerlist;
	}
	public void setMarkerList(ArrayList<GMarker> markerlist) {
		this.markerlist = markerlist;
	}

}
