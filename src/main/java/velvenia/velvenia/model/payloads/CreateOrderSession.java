/*
 * Request body for creating an order session. The constructor stores the caller's document ids,
 * paytype, secure-release flag, client data and locale. It then adds fixed app info plus fixed
 * accept and cancel URLs, and toJson serialises every public field with Gson.
 */
package velvenia.velvenia.model.payloads;

import com.google.gson.Gson;

import velvenia.velvenia.model.payloads.models.AppInfo;
import velvenia.velvenia.model.payloads.models.PaytypeClientData;

public class CreateOrderSession {
	public final String[] documentIds;
	public final String paytypeId;
	public final boolean secureRelease;
	public final PaytypeClientData paytypeClientData;
	public final String locale;
	public final AppInfo appInfo;
	public final String acceptUrl;
	public final String cancelUrl;

	public CreateOrderSession(
			String[] documentIds,
			String paytypeId,
			boolean secureRelease,
			PaytypeClientData paytypeClientData,
			String locale
	) {
		this.documentIds = documentIds;
		this.paytypeId = paytypeId;
		this.secureRelease = secureRelease;
		this.paytypeClientData = paytypeClientData;
		this.locale = locale;

		this.appInfo = new AppInfo();
		this.acceptUrl = "velvenia-payment://accept";
		this.cancelUrl = "velvenia-payment://cancel";
	}

	/**
	 * Copies every caller-supplied field except paytypeId, and the constructor rebuilds app info
	 * and URLs; the documentIds array reference is shared, not copied.
	 */
	public CreateOrderSession withPaytypeId(String paytypeId) {
		return new CreateOrderSession(
				this.documentIds,
				paytypeId,
				this.secureRelease,
				this.paytypeClientData,
				this.locale
		);
	}

	public String toJson() {
		return new Gson().toJson(this);
	}
}
