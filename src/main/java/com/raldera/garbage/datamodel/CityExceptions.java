/*
 * Holds a city's calendar exceptions, filled by Gson from the city_exceptions key, and answers
 * whether a given day matches one of them. Each query formats the day as dd/MM/yyyy and compares
 * that text with each entry's stored date string, so entries match only when stored in exactly
 * that form, with leading zeros.
 */
package com.raldera.garbage.datamodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CityExceptions implements Serializable 
{
	private static final long serialVersionUID = 1L;
	
	@SerializedName("city_exceptions")
	private ArrayList<CalendarException> exceptionslist;
	
	/**
	 * Gson calls this no-argument constructor, so the list stays empty rather than null when the
	 * JSON has no city_exceptions key.
	 */
	public CityExceptions()
	{
		exceptionslist = new ArrayList<CalendarException>();
	}
	
	public ArrayList<CalendarException> getExceptionslist() {
		return exceptionslist;
	}

	public void setExceptionslist(ArrayList<CalendarException> exceptionslist) {
		this.exceptionslist = exceptionslist;
	}

	/**
	 * Returns true for any entry on that day, whatever its type.
	 */
	public boolean IsGarbageException(Date date)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.ITALIAN);
		
		for(CalendarException ex : exceptionslist)
		{
			if( ex.getStrDate().equals(sdf.format(date)))
				return true;
		}
		return false;
	}
	
	public boolean IsGarbageHoliday(Date date)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.ITALIAN);
		
		for(CalendarException ex : exceptionslist)
		{
			if( (ex.getExceptionType() == ex.EXCEPTION_TYPE_HOLIDAY) &&
					ex.getStrDate().equals(sdf.format(date)))
				return true;
		}
		return false;
	}
	
	public boolean IsEcoSaturday(Date date)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.ITALIAN);
		
		for(CalendarException ex : exceptionslist)
		{
			if( (ex.getExceptionType() == ex.EXCEPTION_TYPE_ECO_SATURDAY) &&
					ex.getStrDate().equals(sdf.format(date)))
				return true;
		}
		return false;
	}
	

	/**
	 * Returns the recover value of the first recover-day entry on that day, or 0 when none
	 * matches; an entry whose recover is 0 therefore looks the same as no match.
	 */
	public int IsRecoverDay(Date date)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.ITALIAN);

		for(CalendarException ex : exceptionslist)
		{
			if( (ex.getExceptionType() == ex.EXCEPTION_TYPE_RECOVER_DAY) &&
					ex.getStrDate().equals(sdf.format(date)))
				return ex.getRecover();
		}
		return 0;
	}
}
