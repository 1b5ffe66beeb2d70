package velvenia.velvenia.model;

/**
 * Empty result without any data.
 */
public record GroupPaymentFragmentResult() {
}
