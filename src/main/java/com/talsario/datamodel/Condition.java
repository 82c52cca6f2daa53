package com.talsario.datamodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A weather condition: its text, the icon address (given without the scheme, e.g.
 * "//cdn.apixu.com/weather/64x64/day/113.png") and the condition code.
 */
public class Condition implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("text")
	public String text;

	@SerializedName("icon")
	public String icon;

	@SerializedName("code")
	public int code;
}
