/*
 * Singleton entry point that classifies an incoming intent and builds the matching file record.
 * getApplicationLaunchType sorts intents by MIME type and URI scheme, and getVelveniaFile creates
 * an OnlineFile, ContentFile or LocalFile and runs its createFile.
 * convertVelveniaFileToVelveniaDocument then copies the result into the document model.
 */
package velvenia.velvenia.contentManagement;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import velvenia.velvenia.model.VelveniaDocument;

public class VelveniaContentManager {
    private static final VelveniaContentManager instance = new VelveniaContentManager();
    private static final int CASE_DEFAULT_APPLICATION_LAUNCH = 1;
    private static final int CASE_ONLINE_FILE = 2;
    private static final int CASE_CONTENT_FILE = 3;
    private static final int CASE_LOCAL_FILE = 4;

    public static VelveniaContentManager getInstance() {
        return instance;
    }

    private VelveniaContentManager() {
    }

    /**
     * Returns null for a plain launch with no MIME type, and an unknown scheme throws before
     * createFile runs. A ContentInvalidException from createFile is rebuilt with its title and
     * message. Any other exception keeps only its message, so its title is null.
     */
    public VelveniaFile getVelveniaFile(Intent intent, Context context) throws ContentInvalidException {
        int applicationLaunchType = getApplicationLaunchType(intent);

        VelveniaFile velveniaFile;
        switch (applicationLaunchType) {
            case CASE_DEFAULT_APPLICATION_LAUNCH:
                return null;
            case CASE_ONLINE_FILE:
                velveniaFile = new OnlineFile(context);
                break;
            case CASE_CONTENT_FILE:
                velveniaFile = new ContentFile(context);
                break;
            case CASE_LOCAL_FILE:
                velveniaFile = new LocalFile(context);
                break;
            default:
                throw new ContentInvalidException();
        }
        try {
            velveniaFile.createFile(intent);
        } catch (ContentInvalidException e) {
            throw new ContentInvalidException(e.getTitle(), e.getMessage());
        } catch (Exception e) {
            throw new ContentInvalidException(e.getMessage());
        }

        return velveniaFile;
    }

    private int getApplicationLaunchType(Intent intent) {
        if (intent.getType() == null) {
            return CASE_DEFAULT_APPLICATION_LAUNCH;
        }

        Uri uri = null;
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            uri = intent.getData();
        }

        // A typed intent with no stream or data URI is treated as shared text, so an ACTION_SEND
        // of text/plain becomes an OnlineFile. Schemes other than file and content give -1.
        if (uri == null) {
            return CASE_ONLINE_FILE;
        } else if (uri.getScheme().equals("file")) {
            return CASE_LOCAL_FILE;
        } else if (uri.getScheme().equals("content")) {
            return CASE_CONTENT_FILE;
        }
        return -1;
    }

    public VelveniaDocument convertVelveniaFileToVelveniaDocument(VelveniaFile velveniaFile) {
        VelveniaDocument document = new VelveniaDocument(
                velveniaFile.getFileLocation(),
                velveniaFile.getContentType(),
                velveniaFile.getTitle(),
                velveniaFile.getSize());

        // Only an OnlineFile marks the document as online; its location is then the URL that
        // OnlineFile stored.
        if (velveniaFile instanceof OnlineFile)
            document.setIsLocatedOnline(true);

        return document;
    }
}
