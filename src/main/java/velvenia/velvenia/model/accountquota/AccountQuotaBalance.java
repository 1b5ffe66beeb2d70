/*
 * Immutable record pairing an integer available funds amount with a currency string.
 */
package velvenia.velvenia.model.accountquota;

public record AccountQuotaBalance(int availableFunds, String currency) {}
