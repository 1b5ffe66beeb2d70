/*
 * Gson-mapped view of an order session response, parsed by fromJSON, whose helpers read nested
 * region, currency and location values.
 */
package velvenia.velvenia.model.payloads;

import com.google.gson.Gson;

import velvenia.velvenia.model.payloads.models.PaymentFlows;

public class OrderSession {

	public String domain;
	public String paymentId;
	public String orderDisplayId;
	public String orderSessionId;
	public String[] documentIds;
	public String paytypeId;
	public OrderSessionPrice price;
	public String secureReleaseCode;
	public boolean secureRelease;
	public Region region;
	public Location location;

	/**
	 * Throws NullPointerException if the parsed JSON had no region or currency object.
	 */
	public int getMajorMinorUnitFactor() {
		return region.currency.majorMinorUnitFactor;
	}

	/**
	 * A location vatRate overrides the region rate, and Double is boxed so a missing value stays
	 * null and falls back; for example, a null location rate with a region rate of 0.2 returns
	 * 0.2.
	 */
	public double getEffectiveVatRate() {
		if (location.vatRate != null) {
			return location.vatRate;
		}

		return region.vat.rate;
	}

	public PaymentFlows paymentFlows;

	public static class Region {
		public RegionCurrency currency;
		public RegionVat vat;
	}

	public static class RegionVat {
		public double rate;
	}

	public static class RegionCurrency {
		public int majorMinorUnitFactor;
	}

	public static class Location {
		public Double vatRate;
	}

	static public OrderSession fromJSON(String data) {

		Gson gson = new Gson();
		return gson.fromJson(data, OrderSession.class);
	}
}
