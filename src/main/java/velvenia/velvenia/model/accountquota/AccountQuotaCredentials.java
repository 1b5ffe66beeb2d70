/*
 * Immutable record of a libraryCardNumber and an optional pinCode value.
 */
package velvenia.velvenia.model.accountquota;

import java.util.Optional;

public record AccountQuotaCredentials(String libraryCardNumber, Optional<String> pinCode) {}
