/*
 * Parsed result of creating an order session. fromJSON lets Gson fill the plain fields, then
 * parses the same text a second time to keep the raw paytype object. The vendor getters read
 * nested values from that object on demand.
 */
package velvenia.velvenia.model.payloads;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Optional;

import velvenia.velvenia.model.payloads.models.Price;

public class OrderSessionResult {
	private String[] documentIds;
	private String orderId;
	private String orderDisplayId;
	private String orderSessionId;
	private String secureReleaseCode = null;
	private long createdAt;
	private Price price;
	/**
	 * transient makes Gson skip this field, so only fromJSON sets it; a plain Gson parse elsewhere
	 * leaves it null.
	 */
	private transient JsonObject paytype;

	public String getOrderSessionId() {
		return orderSessionId;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public String[] getDocumentIds() {
		return documentIds;
	}

	public String getOrderId() {
		return orderId;
	}


	public String getOrderDisplayId() {
		return orderDisplayId;
	}

	public Price getPrice() {
		return price;
	}

	public JsonObject getPaytype() {
		return paytype;
	}

	public String getSecureReleaseCode() {
		return secureReleaseCode;
	}

	public JsonObject getPaytypeVendor() { return paytype.getAsJsonObject("vendor"); }

	/**
	 * Fails with a NullPointerException if paytype has no vendor object or vendor has no vendorId.
	 */
	public String getVendorId() { return getPaytypeVendor().get("vendorId").getAsString(); }

	/**
	 * Empty when type is absent or not a JSON string, such as a number, an object or JSON null.
	 */
	public Optional<String> getVendorType() {
		return Optional.ofNullable(getPaytypeVendor().get("type"))
				.filter(vendorType -> (vendorType instanceof JsonPrimitive) && ((JsonPrimitive)vendorType).isString())
				.map(vendorType -> vendorType.getAsString());
	}

	static public OrderSessionResult fromJSON(String data) {

		Gson gson = new Gson();
		OrderSessionResult orderSessionResult = gson.fromJson(data, OrderSessionResult.class);

		JsonObject other = JsonParser.parseString(data).getAsJsonObject();

		// paytype is transient, so it is taken from the raw JSON
		orderSessionResult.paytype = other.getAsJsonObject("paytype");

		return orderSessionResult;
	}
}
