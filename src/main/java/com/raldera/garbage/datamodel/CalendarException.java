/*
 * Holds one city calendar entry that Gson reads from the date, ex_type and recover keys;
 * CityExceptions scans lists of these by their date text.
 */
package com.raldera.garbage.datamodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CalendarException implements Serializable 
{
	/**
	 * These are the ex_type values that CityExceptions tests for; an entry of any other type
	 * matches only IsGarbageException.
	 */
	public final int EXCEPTION_TYPE_HOLIDAY = 0x01;
	public final int EXCEPTION_TYPE_ECO_SATURDAY = 0x02;
	public final int  EXCEPTION_TYPE_RECOVER_DAY = 0x03;
	
	/**
	 * The date is compared as exact text, so leading zeros matter.
	 */
	@SerializedName("date")
	private String str_date;
	
	@SerializedName("ex_type")
	private int ex_type;
	
	@SerializedName("recover")
	private int recover;
	

	
	
	public String getStrDate() {
		return str_date;
	}
	public void setStrDate(String str_date) {
		this.str_date = str_date;
	}

	
	public int getExceptionType() {
		return ex_type;
	}
	public void setExceptionType(int type) {
		this.ex_type = type;
	}
	
	
	public int getRecover() {
		return recover;
	}
	public void setRecover(int recover) {
		this.recover = recover;
	}
	
	/**
	 * Uses the same pattern CityExceptions matches with; if parsing fails, the stack trace is
	 * printed and null is returned.
	 */
	public Date getDate()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.ITALIAN);
	    Date date = null;
	    
	    try {
			date = sdf.parse(str_date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return date;
	}
}
