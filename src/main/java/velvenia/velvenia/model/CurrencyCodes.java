/*
 * Maps three-letter currency keys to integer codes and answers lookups with 0 when a key is
 * absent. The constructor creates the HashMap and fills it through fillEntries before any lookup
 * can run, so every instance carries its own full table and getCurrencyId only reads it. Each key
 * is stored as three letters plus a trailing space, so the caller's string must include that space
 * to match.
 */
package velvenia.velvenia.model;

import java.util.HashMap;
import java.util.Map;

public class CurrencyCodes 
{
    /**
     * Only the reference is final: the map itself stays mutable, and being package-private,
     * another class in this package could add or change entries after construction, which
     * getCurrencyId would then see.
     */
    final Map<String, Integer> currencies;

    public CurrencyCodes()
    {
        currencies = new HashMap<>();
        // Must follow the map's creation: fillEntries writes into currencies, which is null until
        // the line above assigns it, so swapping the two steps would throw a NullPointerException.
        fillEntries();
    }

    /**
     * Returns the stored code for an exact, case-sensitive key match and 0 otherwise; for example
     * "EUR " gives 978, while "EUR" or "eur " give 0 because HashMap compares whole strings with
     * equals. A null search also gives 0, since HashMap permits a null-key lookup and finds none
     * here.
     */
    public int getCurrencyId(String search)
    {
        // The null check guards the return below: returning the Integer from get as an int unboxes
        // it, which would throw a NullPointerException for a missing key instead of falling
        // through to 0.
        if (currencies.get(search) != null)
        {
            return currencies.get(search);
        }
        else return 0;
    }

    // ISO 4217 numeric currency codes
    private void fillEntries()
    {
        // Every key is written with a trailing space, and put replaces any earlier value for the
        // same key, so a repeated key would leave only its last value in the table.
        currencies.put("AFN ", 971);
        // Values are plain ints, so leading zeros are not kept: "ALL " yields 8, and a caller
        // needing a three-digit code has to pad it to 008 itself.
        currencies.put("ALL ", 8);
        currencies.put("DZD ", 12);
        currencies.put("USD ", 840);
        currencies.put("EUR ", 978);
        currencies.put("AOA ", 973);
        currencies.put("XCD ", 951);
        currencies.put("ARS ", 32);
        currencies.put("AMD ", 51);
        currencies.put("AWG ", 533);
        currencies.put("AUD ", 36);
        currencies.put("AZN ", 944);
        currencies.put("BSD ", 44);
        currencies.put("BHD ", 48);
        currencies.put("BDT ", 50);
        currencies.put("BBD ", 52);
        currencies.put("BYR ", 974);
        currencies.put("BZD ", 84);
        currencies.put("XOF ", 952);
        currencies.put("BMD ", 60);
        currencies.put("BTN ", 64);
        currencies.put("INR ", 356);
        currencies.put("BOB ", 68);
        currencies.put("BOV ", 984);
        currencies.put("BAM ", 977);
        currencies.put("BWP ", 72);
        currencies.put("NOK ", 578);
        currencies.put("BRL ", 986);
        currencies.put("BND ", 96);
        currencies.put("BGN ", 975);
        currencies.put("BIF ", 108);
        currencies.put("CVE ", 132);
        currencies.put("KHR ", 116);
        currencies.put("XAF ", 950);
        currencies.put("CAD ", 124);
        currencies.put("KYD ", 136);
        currencies.put("CLF ", 990);
        currencies.put("CLP ", 152);
        currencies.put("CNY ", 156);
        currencies.put("COP ", 170);
        currencies.put("COU ", 970);
        currencies.put("KMF ", 174);
        currencies.put("CDF ", 976);
        currencies.put("NZD ", 554);
        currencies.put("CRC ", 188);
        currencies.put("HRK ", 191);
        currencies.put("CUC ", 931);
        currencies.put("CUP ", 192);
        currencies.put("ANG ", 532);
        currencies.put("CZK ", 203);
        currencies.put("DKK ", 208);
        currencies.put("DJF ", 262);
        currencies.put("DOP ", 214);
        currencies.put("EGP ", 818);
        currencies.put("SVC ", 222);
        currencies.put("ERN ", 232);
        currencies.put("ETB ", 230);
        currencies.put("FKP ", 238);
        currencies.put("FJD ", 242);
        currencies.put("XPF ", 953);
        currencies.put("GMD ", 270);
        currencies.put("GEL ", 981);
        currencies.put("GHS ", 936);
        currencies.put("GIP ", 292);
        currencies.put("GTQ ", 320);
        currencies.put("GBP ", 826);
        currencies.put("GNF ", 324);
        currencies.put("GYD ", 328);
        currencies.put("HTG ", 332);
        currencies.put("HNL ", 340);
        currencies.put("HKD ", 344);
        currencies.put("HUF ", 348);
        currencies.put("ISK ", 352);
        currencies.put("IDR ", 360);
        currencies.put("XDR ", 960);
        currencies.put("IRR ", 364);
        currencies.put("IQD ", 368);
        currencies.put("ILS ", 376);
        currencies.put("JMD ", 388);
        currencies.put("JPY ", 392);
        currencies.put("JOD ", 400);
        currencies.put("KZT ", 398);
        currencies.put("KES ", 404);
        currencies.put("KPW ", 408);
        currencies.put("KRW ", 410);
        currencies.put("KWD ", 414);
        currencies.put("KGS ", 417);
        currencies.put("LAK ", 418);
        currencies.put("LBP ", 422);
        currencies.put("LSL ", 426);
        currencies.put("ZAR ", 710);
        currencies.put("LRD ", 430);
        currencies.put("LYD ", 434);
        currencies.put("CHF ", 756);
        currencies.put("MOP ", 446);
        currencies.put("MKD ", 807);
        currencies.put("MGA ", 969);
        currencies.put("MWK ", 454);
        currencies.put("MYR ", 458);
        currencies.put("MVR ", 462);
        currencies.put("MRO ", 478);
        currencies.put("MUR ", 480);
        currencies.put("XUA ", 965);
        currencies.put("MXN ", 484);
        currencies.put("MXV ", 979);
        currencies.put("MDL ", 498);
        currencies.put("MNT ", 496);
        currencies.put("MAD ", 504);
        currencies.put("MZN ", 943);
        currencies.put("MMK ", 104);
        currencies.put("NAD ", 516);
        currencies.put("NPR ", 524);
        currencies.put("NIO ", 558);
        currencies.put("NGN ", 566);
        currencies.put("OMR ", 512);
        currencies.put("PKR ", 586);
        currencies.put("PAB ", 590);
        currencies.put("PGK ", 598);
        currencies.put("PYG ", 600);
        currencies.put("PEN ", 604);
        currencies.put("PHP ", 608);
        currencies.put("PLN ", 985);
        currencies.put("QAR ", 634);
        currencies.put("RON ", 946);
        currencies.put("RUB ", 643);
        currencies.put("RWF ", 646);
        currencies.put("SHP ", 654);
        currencies.put("WST ", 882);
        currencies.put("STD ", 678);
        currencies.put("SAR ", 682);
        currencies.put("RSD ", 941);
        currencies.put("SCR ", 690);
        currencies.put("SLL ", 694);
        currencies.put("SGD ", 702);
        currencies.put("XSU ", 994);
        currencies.put("SBD ", 90);
        currencies.put("SOS ", 706);
        currencies.put("SSP ", 728);
        currencies.put("LKR ", 144);
        currencies.put("SDG ", 938);
        currencies.put("SRD ", 968);
        currencies.put("SZL ", 748);
        currencies.put("SEK ", 752);
        currencies.put("CHE ", 947);
        currencies.put("CHW ", 948);
        currencies.put("SYP ", 760);
        currencies.put("TWD ", 901);
        currencies.put("TJS ", 972);
        currencies.put("TZS ", 834);
        currencies.put("THB ", 764);
        currencies.put("TOP ", 776);
        currencies.put("TTD ", 780);
        currencies.put("TND ", 788);
        currencies.put("TRY ", 949);
        currencies.put("TMT ", 934);
        currencies.put("UGX ", 800);
        currencies.put("UAH ", 980);
        currencies.put("AED ", 784);
        currencies.put("USN ", 997);
        currencies.put("UYI ", 940);
        currencies.put("UYU ", 858);
        currencies.put("UZS ", 860);
        currencies.put("VUV ", 548);
        currencies.put("VEF ", 937);
        currencies.put("VND ", 704);
        currencies.put("YER ", 886);
        currencies.put("ZMW ", 967);
        // Last entry; any key not put above makes getCurrencyId return 0, which is distinguishable
        // only because no stored value here is 0.
        currencies.put("ZWL ", 932);

    }

}
