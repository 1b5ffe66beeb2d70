/*
 * Formats integer amounts given in minor units as decimal strings and does small price sums: the
 * VAT included in a gross price, and a total with some files free. Only formatPrice(int) needs the
 * lazily created singleton.
 */
package velvenia.velvenia.tools;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Money {
    private static Money instance;

    /**
     * Minor units per major unit used by formatPrice(int); 100, as for a region without data.
     */
    private final int majorMinorUnitFactor = 100;

    private Money() {

    }

    public static synchronized Money getInstance() {
        if (instance == null) {
            instance = new Money();
        }
        return instance;
    }

    public String formatPrice(int amount) {
        return formatPrice(amount, majorMinorUnitFactor);
    }

    public static String formatPrice(long amount, int divider) {
        if (divider == 1) {
            final NumberFormat numberformat = new DecimalFormat("###,##0");
            return numberformat.format(amount);
        } else {
            // The number of decimals is the power of ten of divider: 100 gives the pattern
            // "###,##0.00", so 123456 prints as 1,234.56 in an English locale.
            final int digits = (int) Math.round(Math.log10(divider));
            final NumberFormat numberformat = new DecimalFormat("###,##0." + "0".repeat(digits));
            return numberformat.format(amount / (double) divider);
        }
    }

    public static int includedVat(int grossPrice, double vat) {
        // Takes the VAT share out of a gross price: with vat 0.25 and gross 1250, 0.25/1.25*1250
        // is 250.
        return (int) Math.round(vat / (1.0 + vat) * grossPrice);
    }

    public static int getTotalPrice(int price, int numberoffiles, int numberoffilesfreeofcharge, int lineitemPrice) {
        // Files beyond the free count cost lineitemPrice each. Price 500, 5 files, 2 free and an
        // item price of 100 give 800, and fewer files than the free count add nothing.
        return price + lineitemPrice * Math.max(numberoffiles - numberoffilesfreeofcharge, 0);
    }
}
