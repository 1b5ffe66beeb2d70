/*
 * Checked exception for rejected content that can carry a dialog title besides the usual message
 * and cause; only the two-string constructor sets the title, so getTitle returns null otherwise.
 */
package velvenia.velvenia.contentManagement;

public class ContentInvalidException extends Exception {
    private String title;
    public ContentInvalidException() {}

    public ContentInvalidException(String message) {
        super(message);
    }

    public ContentInvalidException(String message, Throwable cause) {
        super(message, cause);
    }

    public ContentInvalidException(Throwable cause) {
        super(cause);
    }

    public ContentInvalidException(String title, String message) {
        super(message);
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
