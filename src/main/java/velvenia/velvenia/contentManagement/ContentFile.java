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
        cursor.moveToFirst();
        try {
            this.inputStream = getContext().getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        FileOutputStream fileOutputStream;
        int size = 0;
        try {
            fileOutputStream = context.openFileOutput("velvenia.content.stream.document", Context.MODE_PRIVATE);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) > 0) {
                size += len;
                fileOutputStream.write(buffer, 0, len);
            }
            fileOutputStream.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        File file = null;
        try {
            file = File.createTempFile("velvenia_content_file", null, context.getCacheDir());
            InputStream in = context.openFileInput("velvenia.content.stream.document");
            FileOutputStream out = new FileOutputStream(file);
            int read;
            byte[] buffer = new byte[4096];
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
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

    // ------------------------------
    //          PARCELABLE
    // ------------------------------
    @Override
    public int describeContents() {
        return this.hashCode();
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
