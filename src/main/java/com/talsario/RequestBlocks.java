package com.talsario;

/**
 * The pieces a request is built from.
 */
public class RequestBlocks {

	/**
	 * What the name given to RequestBuilder.PrepareRequest is. Latitude/longitude and the
	 * caller's IP address have their own RequestBuilder methods.
	 */
	public enum GetBy {
		CityName
	}

	/**
	 * The service method, named by the file part of the address.
	 */
	public enum MethodType {
		Current("current.json"),
		Forecast("forecast.json");

		private final String method;

		MethodType(String method) {
			this.method = method;
		}

		public String getMethod() {
			return method;
		}
	}

	/**
	 * The number of days a forecast covers, 1 to 10.
	 */
	public enum Days {
		One(1), Two(2), Three(3), Four(4), Five(5), Six(6), Seven(7), Eight(8), Nine(9), Ten(10);

		private final int days;

		Days(int days) {
			this.days = days;
		}

		public int getDays() {
			return days;
		}
	}
}
