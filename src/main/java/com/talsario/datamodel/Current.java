/*
 * Holds the current Celsius temperature and condition, read by Gson from temp_c and condition; the
 * constructor sets an empty Condition, so a Current made with new has a non-null condition.
 */
package com.talsario.datamodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The current weather.
 */
public class Current implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("temp_c")
	public double temp_c;

	@SerializedName("condition")
	Condition condition;

	public Current() {
		condition = new Condition();
	}

	public Condition getCondition() {
		return condition;
	}

	public void setCondition(Condition condition) {
		this.condition = condition;
	}
}
