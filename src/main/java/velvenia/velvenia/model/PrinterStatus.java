package velvenia.velvenia.model;

import java.util.List;

/**
 * Contains an update on the latest status of a printer
 */
public record PrinterStatus(
        List<String> paperFormatsAvailable,
        String status,
        String denyJobsReason
) {
}
