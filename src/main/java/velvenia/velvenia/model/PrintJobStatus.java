/*
 * Pairs a document identifier with an integer status code.
 */
package velvenia.velvenia.model;

public record PrintJobStatus(
        String documentId,
        int status
) {
    public String getDocumentId() {
        return documentId;
    }

    public int getStatus() {
        return status;
    }
}
