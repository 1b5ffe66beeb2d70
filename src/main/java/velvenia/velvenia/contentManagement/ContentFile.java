/*
 * Imports a document shared through a content URI by copying its bytes into app storage and
 * recording its name, size and MIME type. createFile takes the URI from EXTRA_STREAM for
 * ACTION_SEND or from the data for ACTION_VIEW, and queries the provider for the display name. It
 * then streams the data into a private internal file, and from there into a new temporary file in
 * the cache directory, whose path becomes the file location. The cursor stays open until the title
 * is read, so each failure path closes it before throwing. The Parcelable members write the type
 * tag first so VelveniaFile's reader can pick this subclass.
 */
package velvenia.velvenia.contentManagement;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import velvenia.velvenia.R;

public class ContentFile extends VelveniaFile {
    private InputStream inputStream = null;

    public ContentFile(Context context) {
        super(context);
        setFileType(CONTENT_FILE_TYPE);
    }

    @Override
    public void createFile(Intent intent) throws ContentInvalidException {
        Uri uri = null;

        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            uri = intent.getData();
        }

        Context context = getContext();

        String[] projection = {MediaStore.MediaColumns.DISPLAY_NAME};
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        // A null cursor, or one with no rows, means the provider gave no display name, so the
        // content counts as invalid before any data is read.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            throw contentInvalid();
        }
        try {
            this.inputStream = getContext().getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            cursor.close();
            throw contentInvalid();
        }

        int size = 0;
        // MODE_PRIVATE replaces this fixed internal file on each call. Listing the stream as a
        // second resource closes it when copying ends, and size totals the bytes actually read.
        try (FileOutputStream fileOutputStream = context.openFileOutput("velvenia.content.stream.document", Context.MODE_PRIVATE);
             InputStream inputStream = this.inputStream) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) > 0) {
                size += len;
                fileOutputStream.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            cursor.close();
            throw contentInvalid();
        }

        File file = null;
        try {
            // createTempFile picks a new unique name on each call, so unlike the internal staging
            // file, earlier imports are not overwritten here.
            file = File.createTempFile("velvenia_content_file", null, context.getCacheDir());
            try (InputStream in = context.openFileInput("velvenia.content.stream.document");
                 FileOutputStream out = new FileOutputStream(file)) {
                int read;
                byte[] buffer = new byte[4096];
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            cursor.close();
            throw contentInvalid();
        }

        setFileLocation(file.getPath());
        setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)));
        setSize(size);
        cursor.close();

        String extension = uri.toString()
                .substring(uri.toString().lastIndexOf(".") + 1);
        if (extension.equalsIgnoreCase("pdf")){
            setContentType("application/pdf");
        } else {
            setContentType(context.getContentResolver().getType(uri));
            if (getContentType() == null) {
                setContentType(intent.getType());
            }
        }
    }

    /**
     * Builds the invalid-content error from string resources so every failure in createFile
     * reports the same title and message.
     */
    private ContentInvalidException contentInvalid() {
        Context context = getContext();
        return new ContentInvalidException(context.getString(R.string.splash_dialog_content_invalid_title), context.getString(R.string.splash_dialog_content_invalid_desc));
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

    public static final Parcelable.Creator<ContentFile> CREATOR
            = new Parcelable.Creator<ContentFile>() {
        public ContentFile createFromParcel(Parcel in) {
            return new ContentFile(in);
        }

        public ContentFile[] newArray(int size) {
            return new ContentFile[size];
        }
    };

    public ContentFile(Parcel parcelRead) {
        super(parcelRead);
    }
}
