/*
 * Immutable name and version pair, as used for client, shell and OS.
 */
package velvenia.velvenia.model.payloads.models;

public class AppInfoValue {
	public final String name;
	public final String version;

	public AppInfoValue(String name, String version) {
		this.name = name;
		this.version = version;
	}
}
