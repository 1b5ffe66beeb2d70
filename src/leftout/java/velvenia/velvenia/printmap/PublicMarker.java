package velvenia.velvenia.printmap;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import velvenia.velvenia.model.PublicPrintLocation;

/**
 * Cluster item wrapping a public print location for display on the map.
 */

public class PublicMarker implements ClusterItem {
	private final PublicPrintLocation printerData;
	private final LatLng position;

	public PublicMarker(PublicPrintLocation printerData) {
		this.printerData = printerData;
		// The LatLng comes straight from the location rather than being built from separate
		// coordinates.
		position = printerData.getLocation();
	}


	@Override
	public LatLng getPosition() {
		return position;
	}


	@Override
	public String getTitle() {
		return printerData.getName();
	}


	@Override
	public String getSnippet() {
		return printerData.getAddress();
	}


	@Override
	public Float getZIndex() {
		// 1 ranks above VelveniaMarker's 0 wherever the item z-index is used.
		return 1.0f;
	}


	public PublicPrintLocation getPrinterData() {
		return printerData;
	}
}
