/*
 * Common base for the three kinds of imported file. It holds location, MIME type, title, byte
 * size, a type tag and the Context, and declares createFile for subclasses to fill those from an
 * intent. Each subclass writes the type tag to the Parcel before the shared fields, so the base
 * CREATOR can peek at it and build the right subclass. The Context is never parcelled, so
 * instances rebuilt from a Parcel have a null context.
 */
package velvenia.velvenia.contentManagement;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public abstract class VelveniaFile implements Parcelable {
    public static final String LOCAL_FILE_TYPE = "local";
    public static final String ONLINE_FILE_TYPE = "online";
    public static final String CONTENT_FILE_TYPE = "content";

    private Context context;
    private String fileLocation;
    private String contentType;
    private String title;
    private int size;
    /**
     * One of the three type constants, set by each subclass constructor and used as the Parcel
     * tag.
     */
    private String fileType;

    public VelveniaFile(Context context) {
        this.context = context;
    }

    public abstract void createFile(Intent intent) throws ContentInvalidException;

    public String getFileLocation() {
        return fileLocation;
    }

    public void setFileLocation(String fileLocation) {
        this.fileLocation = fileLocation;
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

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public Context getContext() {
        return context;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    // ------------------------------
    //          PARCELABLE
    // ------------------------------
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcelWrite, int flag) {
        // Writes fields in the same order the Parcel constructor reads them after the type tag, so
        // both sides must change together.
        parcelWrite.writeString(fileLocation);
        parcelWrite.writeString(contentType);
        parcelWrite.writeString(title);
        parcelWrite.writeInt(size);
    }

    public static final Parcelable.Creator<VelveniaFile> CREATOR
            = new Parcelable.Creator<VelveniaFile>() {
        public VelveniaFile createFromParcel(Parcel in) {
            // The type is read ahead only: each subclass's Parcel constructor reads it again.
            int position = in.dataPosition();
            String fileType = in.readString();
            in.setDataPosition(position);
            switch (fileType) {
                case ONLINE_FILE_TYPE:
                    return new OnlineFile(in);
                case LOCAL_FILE_TYPE:
                    return new LocalFile(in);
                case CONTENT_FILE_TYPE:
                    return new ContentFile(in);
            }
            // An unrecognized type tag yields null instead of an object.
            return null;
        }

        public VelveniaFile[] newArray(int size) {
            return new VelveniaFile[size];
        }
    };

    /**
     * Reads the type tag that the subclass wrote ahead of the shared fields, then reads the fields
     * in writeToParcel's order.
     */
    protected VelveniaFile(Parcel parcelRead) {
        this.fileType = parcelRead.readString();
        this.fileLocation = parcelRead.readString();
        this.contentType = parcelRead.readString();
        this.title = parcelRead.readString();
        this.size = parcelRead.readInt();
    }
}
