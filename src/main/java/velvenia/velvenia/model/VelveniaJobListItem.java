/*
 * Turns a job's raw status string into localized display text and a colour resource for one list
 * row. The constructor and setStatus use the same four-way switch, which sets the colour, the
 * display status and a details line that starts with a localized prefix. getStatus and getDetails
 * return these derived texts rather than the raw status and details. A Context is held for the
 * object's whole life so that setStatus can look up strings later.
 */
package velvenia.velvenia.model;

import android.content.Context;

import velvenia.velvenia.R;

public class VelveniaJobListItem {
    private String title;
    private String details;
    private String status;
    /**
     * Holds an R.color resource id, not a resolved colour value; it stays 0 if the constructor
     * gets an unknown status.
     */
    private int statusColor;
    private final Context context;
    private String showStatus;
    private String showDetails;

    /**
     * An unknown status leaves showStatus and showDetails null and statusColor 0. A null status
     * throws NullPointerException, because Java's switch on a String rejects null.
     */
    public VelveniaJobListItem(Context context, String title, String details, String status) {
        this.context = context;
        this.title = title;
        this.details = details;
        this.status = status;

        switch (status) {
            case "ordered":
                statusColor = R.color.VelveniaGreen;
                this.showStatus = context.getString(R.string.ordered);
                // The prefix and details are joined with one space; details "3 pages" give the
                // localized "ordered" text followed by " 3 pages".
                this.showDetails = context.getString(R.string.ordered) + ' ' + details;
                break;

            case "pending":
                statusColor = R.color.VelveniaOrange;
                this.showStatus = context.getString(R.string.pending);
                // Pending and cancelled jobs both use the "sent" prefix, while ordered and printed
                // jobs use their own status word.
                this.showDetails = context.getString(R.string.sent) + ' ' + details;
                break;

            case "cancelled":
                statusColor = R.color.VelveniaRed;
                this.showStatus = context.getString(R.string.cancelled);
                this.showDetails = context.getString(R.string.sent) + ' ' + details;
                break;

            case "printed":
                statusColor = R.color.VelveniaGreen;
                this.showStatus = context.getString(R.string.printed);
                this.showDetails = context.getString(R.string.printed) + ' ' + details;
                break;
            default:
                break;

        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetails() {
        return showDetails;
    }

    /**
     * Only the raw value changes; the text returned by getDetails is rebuilt only on the next
     * setStatus call with a known status.
     */
    public void setDetails(String details) {
        this.details = details;
    }

    public String getStatus() {
        return showStatus;
    }

    /**
     * An unknown status keeps the previous display text and color.
     */
    public void setStatus(String status) {
        this.status = status;
        switch (status) {
            case "ordered":
                statusColor = R.color.VelveniaGreen;
                this.showStatus = context.getString(R.string.ordered);
                this.showDetails = context.getString(R.string.ordered) + ' ' + this.details;
                break;

            case "pending":
                statusColor = R.color.VelveniaOrange;
                this.showStatus = context.getString(R.string.pending);
                this.showDetails = context.getString(R.string.sent) + ' ' + this.details;
                break;

            case "cancelled":
                statusColor = R.color.VelveniaRed;
                this.showStatus = context.getString(R.string.cancelled);
                this.showDetails = context.getString(R.string.sent) + ' ' + this.details;
                break;

            case "printed":
                statusColor = R.color.VelveniaGreen;
                this.showStatus = context.getString(R.string.printed);
                this.showDetails = context.getString(R.string.printed) + ' ' + this.details;
                break;
            default:
                break;
        }
    }

    public int getStatusColor() {
        return this.statusColor;
    }

    /**
     * Overrides the colour until the next setStatus call with a known status replaces it.
     */
    public void setStatusColor(int statusColor) {
        this.statusColor = statusColor;
    }
}
