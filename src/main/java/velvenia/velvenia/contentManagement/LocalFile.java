package velvenia.velvenia.contentManagement;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;

import velvenia.velvenia.R;

public class LocalFile extends VelveniaFile {

    public LocalFile(Context context) {
        super(context);
        setFileType(LOCAL_FILE_TYPE);
    }

    @Override
    public void createFile(Intent intent) throws ContentInvalidException {
        Uri uri = null;

        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            uri = intent.getData();
        }

        String filePath = uri.getPath();
        File file = new File(filePath);
        File canonicalFile;
        try {
            // A canonicalization failure and a path inside app data both end up as the same
            // invalid-content error through the catch below.
            canonicalFile = file.getCanonicalFile();
            if (isInsideDataDir(canonicalFile)) {
                throw new IOException("File is located in application data");
            }
        } catch (IOException e) {
            throw new ContentInvalidException(getContext().getString(R.string.splash_dialog_content_invalid_title), getContext().getString(R.string.splash_dialog_content_invalid_desc));
        }
        String filename = file.getName();
        // length() is 0 both for an empty file and for a path that doesn't exist, so the check at
        // the end rejects either.
        int filesize = (int) (file.length());

        // Takes the text after the last dot, lowercased. /sdcard/Doc.PDF gives "pdf", which
        // MimeTypeMap maps to application/pdf; an unknown extension gives a null MIME type.
        String extension = filePath.substring(filePath.lastIndexOf(".") + 1).toLowerCase();

        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);

        setFileLocation(canonicalFile.getPath());
        setTitle(filename);
        setSize(filesize);
        setContentType(mimeType);

        if (filesize == 0) {
            throw new ContentInvalidException(getContext().getString(R.string.splash_dialog_content_invalid_title), getContext().getString(R.string.splash_dialog_content_invalid_desc));
        }
    }

    /**
     * Walks from the file up through every parent, comparing each with the canonical data
     * directory, so nesting at any depth is caught. For example, dataDir/files/x.pdf matches at
     * its second parent.
     */
    private boolean isInsideDataDir(File canonicalFile) throws IOException {
        File dataDir = new File(getContext().getApplicationInfo().dataDir).getCanonicalFile();
        for (File current = canonicalFile; current != null; current = current.getParentFile()) {
            if (current.equals(dataDir)) {
                return true;
            }
        }
        return false;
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
        parcelWrite.writeString(getFileType());
        super.writeToParcel(parcelWrite, flag);
    }

    public static final Parcelable.Creator<LocalFile> CREATOR
            = new Parcelable.Creator<LocalFile>() {
        public LocalFile createFromParcel(Parcel in) {
            return new LocalFile(in);
        }

        public LocalFile[] newArray(int size) {
            return new LocalFile[size];
        }
    };

    public LocalFile(Parcel parcelRead) {
        super(parcelRead);
    }
}
