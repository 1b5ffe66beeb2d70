/*
 * Holds backend availability, a numeric major, minor and patch version, and currency data, all
 * fixed at construction.
 */
package velvenia.velvenia.model;

import java.util.ArrayList;

public class VelveniaVersionInfo {
    private final boolean isBackendEnabled;
    private final int major;
    private final int minor;
    private final int patch;
    
    private final ArrayList<CurrencyData> currencyInfo;

    public VelveniaVersionInfo(boolean isBackendEnabled,
                             String versionString,
                             ArrayList<CurrencyData> currencyInfo) {

        this.isBackendEnabled = isBackendEnabled;
        // versionString needs exactly two dots around integers: "2.14.3" gives 2, 14 and 3. With
        // one dot the minor substring starts past its end and throws.
        int firstDot = versionString.indexOf(".");
        int secondDot = versionString.lastIndexOf(".");

        major = Integer.parseInt(versionString.substring(0, firstDot));
        minor = Integer.parseInt(versionString.substring(firstDot + 1, secondDot));
        patch = Integer.parseInt(versionString.substring(secondDot + 1));

        // Kept as passed, so getCurrencyInfo returns the caller's own mutable list.
        this.currencyInfo = currencyInfo;
    }

    public boolean isBackendEnabled() {
        return isBackendEnabled;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getPatch() {
        return patch;
    }

    public ArrayList<CurrencyData> getCurrencyInfo() {
        return currencyInfo;
    }
}
