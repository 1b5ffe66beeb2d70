/*
 * Holds one document's file location, print settings and page range, and builds from them the JSON
 * upload options sent with a print submission. Instances come from the four-argument constructor,
 * from a database row through fromDBCursor, or from a Parcel when passed between Android
 * components. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order. The page range can be changed through updatePagesToPrint, which checks the values, or
 * through the raw setters, which do not.
 */
package velvenia.velvenia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import velvenia.velvenia.memoryManagement.databaseHelpers.CustomCursor;

public class VelveniaDocument implements Parcelable {
    /**
     * Starts at 0. Only setNumberOfPages and the parcel change it, and getOriginalPageCount
     * returns it unchanged.
     */
    private int numberOfPages = 0;
    private int pageRangeStart;
    private int pageRangeStop;
    private int numberOfCopies;
    private int size;
    private String fileLocation;
    private String contentType;
    private String title;
    private boolean printInColor = false;
    private boolean printInDuplex = false;
    private String remoteUrl;
    /**
     * Not written to or read from the parcel, so a copy rebuilt by CREATOR starts with false and
     * getExtension then skips the path branch.
     */
    private boolean isDocumentOnline = false;
    /**
     * Sent as heightMicrons by getPageSize, so the defaults here and below are 297 mm by 210 mm.
     */
    private int mediaHeight = 297000;
    private int mediaWidth = 210000;
    private String documentId = "";

    public VelveniaDocument() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value into the wrong field. A byte of 0 gives false, and any other byte gives
     * true.
     */
    public VelveniaDocument(Parcel in) {
        numberOfPages = in.readInt();
        pageRangeStart = in.readInt();
        pageRangeStop = in.readInt();
        numberOfCopies = in.readInt();
        size = in.readInt();
        fileLocation = in.readString();
        contentType = in.readString();
        title = in.readString();
        printInColor = in.readByte() != 0;
        printInDuplex = in.readByte() != 0;
        remoteUrl = in.readString();
        mediaHeight = in.readInt();
        mediaWidth = in.readInt();
        documentId = in.readString();
    }

    /**
     * Android's Parcelable mechanism looks up this static field to rebuild instances and arrays
     * from a Parcel.
     */
    public static final Creator<VelveniaDocument> CREATOR = new Creator<VelveniaDocument>() {
        @Override
        public VelveniaDocument createFromParcel(Parcel in) {
            return new VelveniaDocument(in);
        }

        @Override
        public VelveniaDocument[] newArray(int size) {
            return new VelveniaDocument[size];
        }
    };

    /**
     * Sets one copy, page range 1 to 1, and no colour or duplex. numberOfPages stays 0 and
     * mediaWidth and mediaHeight keep their defaults.
     */
    public VelveniaDocument(String fileLocation, String contentType, String title, int size) {
        this.fileLocation = fileLocation;
        this.contentType = contentType;
        this.title = title;
        this.size = size;
        this.printInColor = false;
        this.printInDuplex = false;
        this.numberOfCopies = 1;
        this.pageRangeStart = 1;
        this.pageRangeStop = 1;
    }

    private JsonObject getPageSize() {
        JsonObject oSize = new JsonObject();
        oSize.addProperty("widthMicrons", mediaWidth);
        oSize.addProperty("heightMicrons", mediaHeight);

        return oSize;
    }

    /**
     * Wraps the single range in a one-element array; start 2 and stop 5 give
     * [{"start":2,"end":5}].
     */
    private JsonArray getPageRange() {
        JsonObject oRange = new JsonObject();
        oRange.addProperty("start", pageRangeStart);
        oRange.addProperty("end", pageRangeStop);

        JsonArray jaRanges = new JsonArray();
        jaRanges.add(oRange);

        return jaRanges;
    }

    public JsonObject getUploadOptions() {
        return getUploadOptions(false);
    }

    /**
     * With the defaults and range 1 to 3 this yields marginMicrons 5000, pageFitting FIT_TO_PAGE,
     * pageSize {widthMicrons 210000, heightMicrons 297000} and pages [{start 1, end 3}]. skipRange
     * true leaves out the "pages" key entirely.
     */
    public JsonObject getUploadOptions(boolean skipRange) {
        JsonObject oUpload = new JsonObject();
        oUpload.addProperty("marginMicrons", 5000);
        oUpload.addProperty("pageFitting", "FIT_TO_PAGE");
        oUpload.add("pageSize", getPageSize());
        if (!skipRange) {
            oUpload.add("pages", getPageRange());
        }
        return oUpload;
    }

    /**
     * Loads the whole file into memory, with the length cast to int. A file that cannot be read,
     * or that gives fewer bytes than its length, throws.
     */
    public byte[] getFileBlob() throws IOException {
        File oFile = new File(fileLocation);
        int oLen = (int) oFile.length();
        byte[] oBlob = new byte[oLen];

        // try-with-resources closes the stream chain even when readFully throws on a short read.
        try (DataInputStream oInputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(oFile)))) {
            oInputStream.readFully(oBlob, 0, oLen);
        }

        return oBlob;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(numberOfPages);
        dest.writeInt(pageRangeStart);
        dest.writeInt(pageRangeStop);
        dest.writeInt(numberOfCopies);
        dest.writeInt(size);
        dest.writeString(fileLocation);
        dest.writeString(contentType);
        dest.writeString(title);
        dest.writeByte((byte) (printInColor ? 1 : 0));
        dest.writeByte((byte) (printInDuplex ? 1 : 0));
        dest.writeString(remoteUrl);
        dest.writeInt(mediaHeight);
        dest.writeInt(mediaWidth);
        dest.writeString(documentId);
    }

    public int getOriginalPageCount() {
        return this.numberOfPages;
    }

    /**
     * Shifts the selected range so it starts at 1 but keeps its length; range 3 to 7 becomes 1 to
     * 5. A default-constructed document, with 0 to 0, gives 1 to 1.
     */
    public Range getTruncatedPageRange() {
        int end = pageRangeStop - pageRangeStart + 1;
        return new Range(1, end);
    }

    public void setNumberOfPages(int numberOfPages) {
        this.numberOfPages = numberOfPages;
    }

    public void setMediaHeight(int mediaHeight) {
        this.mediaHeight = mediaHeight;
    }

    public void setMediaWidth(int mediaWidth) {
        this.mediaWidth = mediaWidth;
    }

    public int getPageRangeStart() {
        return pageRangeStart;
    }

    public int getPageRangeStop() {
        return pageRangeStop;
    }

    public interface OnPageRangeUpdate {
        void execute (Boolean success);
    }

    public void setPagesToPrint(int start, int stop) {
        // Passes a callback that does nothing, so an invalid or unchanged range is dropped without
        // any signal to the caller.
        updatePagesToPrint(start, stop, (b) -> {});
    }

    /**
     * Calls completion exactly once, synchronously, before returning. It accepts a range only when
     * start is at least 1 and not above stop, and it does not compare stop with numberOfPages. For
     * example, (2,5) succeeds, while (0,4) and (3,2) report false and keep the old range.
     */
    public void updatePagesToPrint(int start, int stop, OnPageRangeUpdate completion) {
        Boolean success = false;
        // The equality check runs first, so re-applying the current range reports false even
        // though it is valid.
        if (start == this.pageRangeStart && stop == this.pageRangeStop) { completion.execute(success); return; }
        if (start <= stop && start > 0) {
            this.pageRangeStart = start;
            this.pageRangeStop = stop;
            success = true;
        }

        completion.execute(success);
    }

    public void setPath(String filepath) {
        this.fileLocation = filepath;
    }

    public String getPath() {
        return this.fileLocation;
    }

    public boolean isLocatedOnline() {
        return isDocumentOnline;
    }

    public void setIsLocatedOnline(Boolean isOnline) {
        this.isDocumentOnline = isOnline;
    }

    /**
     * The title takes priority: "Report.PDF" gives "pdf". For an online document without a dotted
     * title, the path supplies the text between its last '.' and a later '?', so
     * ".../scan.Docx?t=1" gives "docx". A local file with no dotted title returns null.
     */
    public String getExtension() {
        // use title
        if (this.title != null && !this.title.equals("") && this.title.contains(".")) {
            return this.title.substring(this.title.lastIndexOf(".") + 1).toLowerCase();
        } else if (isDocumentOnline) {
            // try path
            return this.fileLocation.substring(this.fileLocation.lastIndexOf(".") + 1, this.fileLocation.lastIndexOf("?") > this.fileLocation.lastIndexOf(".") ? this.fileLocation.lastIndexOf("?") : this.fileLocation.length()).toLowerCase();
        }
        return null;
    }

    /**
     * This setter and setPageRangeStop store the value without the checks that updatePagesToPrint
     * makes.
     */
    public void setPageRangeStart(int pageRangeStart) {
        this.pageRangeStart = pageRangeStart;
    }

    public void setPageRangeStop(int pageRangeStop) {
        this.pageRangeStop = pageRangeStop;
    }

    public int getNumberOfCopies() {
        return numberOfCopies;
    }

    public void setNumberOfCopies(int numberOfCopies) {
        this.numberOfCopies = numberOfCopies;
    }

    /**
     * Never returns less than 1; a stored size of 0 or below, as after fromDBCursor, is reported
     * as 1.
     */
    public int getSize() {
        if (size > 0) {
            return size;
        } else {
            return 1;
        }
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isPrintInColor() {
        return printInColor;
    }

    public void setPrintInColor(boolean printInColor) {
        this.printInColor = printInColor;
    }

    public boolean isPrintInDuplex() {
        return printInDuplex;
    }

    public void setPrintInDuplex(boolean printInDuplex) {
        this.printInDuplex = printInDuplex;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getDocumentId() {
        return this.documentId;
    }

    /**
     * Only the title, colour, duplex, copies, page range and id come from the row. fileLocation
     * and contentType stay null, and size stays 0. Colour and duplex count as true only when the
     * stored int is exactly 1.
     */
    public static VelveniaDocument fromDBCursor(CustomCursor crsDocument) {
        VelveniaDocument oDocument = new VelveniaDocument();
        oDocument.setTitle(crsDocument.getString("KEY_DOCUMENT_TITLE"));
        oDocument.setPrintInColor(crsDocument.getInt("KEY_DOCUMENT_COLOR") == 1);
        oDocument.setPrintInDuplex(crsDocument.getInt("KEY_DOCUMENT_DUPLEX") == 1);
        oDocument.setNumberOfCopies(crsDocument.getInt("KEY_DOCUMENT_COPIES"));
        oDocument.setPageRangeStart(crsDocument.getInt("KEY_DOCUMENT_PAGE_START"));
        oDocument.setPageRangeStop(crsDocument.getInt("KEY_DOCUMENT_PAGE_END"));

        try {
            oDocument.setDocumentId(crsDocument.getString("KEY_DOCUMENT_ID"));
        } catch (Exception e) {
            //Keep empty documentId if it fails
        }

        return oDocument;
    }
}
