/*
 * Manages the app's cache directory. It writes preview PDFs under a fixed subpath with a
 * free-space guard and progress callbacks, reports download paths, measures free space and can
 * wipe the whole cache. A lazily created shared instance is built from the application context,
 * and all paths are fixed at construction. The nested FileMetaData parses a server file's key,
 * identifier, size and page count from HTTP response headers, failing with
 * MalformedMetadataException when one is absent or not numeric.
 */
package velvenia.velvenia.contentManagement;

import android.content.Context;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Headers;

import velvenia.velvenia.network.ProgressRequestBody;
import velvenia.velvenia.tools.VelveniaApplication;

public class FileManager {
    private static final String PREVIEW_PATHNAME = "/print/preview";
    private static final String PREVIEW_FILENAME = "/preview.pdf";
    private static final String DOWNLOAD_PATHNAME = "/print/downloaded";
    private static final String DOWNLOAD_FILENAME = "/downloaded.tmp";
    private static final long MINIMUM_STORAGE_SPACE = 200 * 1024 * 1024; // 200 MiB
    private static final int WRITE_CHUNK_SIZE = 2048;
    private static FileManager instance;

    private final File cacheDir;
    private final String previewDir;
    private final String downloadDir;

    public FileMetaData metaData;

    /**
     * Created on the first call from the application context and reused afterwards.
     */
    public static FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager(VelveniaApplication.getInstance().getApplicationContext());
        }

        return instance;
    }

    public FileManager(Context context) {
        cacheDir = context.getCacheDir();
        previewDir = cacheDir + PREVIEW_PATHNAME;
        downloadDir = cacheDir + DOWNLOAD_PATHNAME;
    }

    public static class FileMetaData {
        public String pdfFileId;
        public final String fileKey;
        public long fileSize;
        public int pageCount;

        /**
         * fileKey is final and read only here, so a later updateMeta can refresh the other fields
         * but never the key.
         */
        public FileMetaData(Headers headers) throws MalformedMetadataException {
            this.fileKey = headers.get("x-file-key");

            if (this.fileKey == null) {
                throw new MalformedMetadataException(this, headers);
            }

            updateMeta(headers);
        }

        /**
         * Fields are assigned in order, so a failure leaves earlier ones updated, and the
         * exception message shows that partial state. For example, a present key with no pdfFileId
         * reports pdfFileId null and fileSize 0.
         */
        public void updateMeta(Headers headers) throws MalformedMetadataException {
            this.pdfFileId = headers.get("x-pdf-file-id");
            if (this.pdfFileId == null) {
                throw new MalformedMetadataException(this, headers);
            }

            try {
                this.fileSize = Long.parseLong(headers.get("content-length"));
                this.pageCount = Integer.parseInt(headers.get("x-page-count"));
            } catch (NullPointerException e) {
                throw new MalformedMetadataException(this, headers);
            } catch (NumberFormatException e) {
                throw new MalformedMetadataException(this, headers);
            }
        }

        @Override
        public String toString() {
            return "{ pdfFileId: " + (this.pdfFileId != null ? this.pdfFileId : "null") + ", fileSize: " + this.fileSize + ", pageCount: " + this.pageCount + ", fileKey: " + this.fileKey + " }";
        }

        public static class MalformedMetadataException extends Exception {
            public MalformedMetadataException(FileMetaData data, Headers headers) {
                super("Invalid file metadata: " + data.toString() + "\n" + headers.toString());
            }
        }
    }

    public String getPreviewPath() {
        return previewDir + PREVIEW_FILENAME;
    }

    public void savePreview(byte[] data, ProgressRequestBody.ProgressListener listener) throws OutOfSpaceException {
        // The write must leave more than 200 MiB free. With 300 MiB available, a 150 MiB preview
        // would leave 150 MiB and is refused, while a 50 MiB preview leaves 250 MiB and is
        // written.
        if (getAvailableCacheSpace() - data.length <= MINIMUM_STORAGE_SPACE) {
            throw new OutOfSpaceException();
        }

        // Recreates the preview subfolders, which clearApplicationCache may have removed.
        new File(previewDir).mkdirs();
        File previewFile = new File(getPreviewPath());

        try {
            if (!previewFile.exists()) {
                previewFile.createNewFile();
            }
            // streamToFile truncates an existing preview. IO errors are only logged here, so the
            // caller gets no exception for them.
            streamToFile(data, previewFile, listener);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getDownloadDir() {
        return downloadDir;
    }

    public String getDownloadPath() {
        return downloadDir + DOWNLOAD_FILENAME;
    }

    /**
     * Removes the cache directory itself along with everything in it; failures are logged, not
     * thrown.
     */
    public void clearApplicationCache() {
        try {
            deleteDir(cacheDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getAvailableCacheSpace() {
        // Recreates the cache directory if it was deleted, since StatFs needs an existing path.
        cacheDir.mkdirs();
        StatFs fs = new StatFs(cacheDir.getPath());
        return fs.getBlockSizeLong() * fs.getAvailableBlocksLong();
    }

    private void streamToFile(byte[] data, File file, ProgressRequestBody.ProgressListener listener) throws IOException {
        FileOutputStream fOut = new FileOutputStream(file);

        long byteCount = 0;
        long streamLength = data.length;

        // Writes in 2048-byte chunks and reports a truncated percentage after each. 5000 bytes
        // give chunks of 2048, 2048 and 904, with progress 40, 81 and 100. Empty data writes
        // nothing and reports no progress.
        while (byteCount < streamLength) {
            int sizeToWrite = (int) Math.min(WRITE_CHUNK_SIZE, streamLength - byteCount);
            fOut.write(data, (int) byteCount, sizeToWrite);
            byteCount += sizeToWrite;

            int progress = (int) ((byteCount / (float) streamLength) * 100);
            listener.onProgressUpdate(progress);
        }

        fOut.close();
    }

    /**
     * Depth-first delete that stops and returns false at the first entry that can't be removed. A
     * null or missing path also returns false.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String aChildren : children) {
                boolean success = deleteDir(new File(dir, aChildren));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    public static class OutOfSpaceException extends Exception {
        public OutOfSpaceException() {
            super("The device is out of space.");
        }
    }
}
