package velvenia.velvenia.printmap;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import velvenia.velvenia.model.PrinterData;

/**
 *  Used when clustering to retrieve information regarding printer location to be shown in
 *  cluster markers.
 */

public class VelveniaMarker implements ClusterItem {
	private final PrinterData printerData;
	private final LatLng position;

	public VelveniaMarker(PrinterData printerData) {
		this.printerData = printerData;
		// The position is built once, here, from the printer's latitude and longitude.
		position = new LatLng(printerData.getLatitude(), printerData.getLongitude());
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
		// 0 is below PublicMarker's 1. VelveniaMarkerRender sets its own z-index of 2 on rendered
		// options.
		return 0.0f;
	}


	public PrinterData getPrinterData() {
		return printerData;
	}
}
