/*
 * Builds a file record from a link shared as text. createFile takes the text from the intent's
 * first clip item or its EXTRA_TEXT, and getDirectDownloadLink turns it into a direct download
 * URL. updateVelveniaFile then stores that URL as the location, with a MIME type and title derived
 * from it. Dropbox links get a dl=1 flag and OneDrive share links are rewritten into an API
 * content URL, neither with a network check, while db.tt links are refused with their own message.
 * Any other text must contain an http URL whose HEAD response is 200 and is a PDF by type or
 * extension.
 */
package velvenia.velvenia.contentManagement;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

import velvenia.velvenia.R;
import velvenia.velvenia.network.VelveniaServerApiConstants;
import velvenia.velvenia.tools.OneDrive;

public class OnlineFile extends VelveniaFile {
    private static final String ONEDRIVE_DOWNLOAD_URL_START = VelveniaServerApiConstants.ONEDRIVE_API_ROOT + "shares/s!";
    private static final String ONEDRIVE_DOWNLOAD_URL_END = "/root/content";
    private static final String DROPBOX_DOWNLOAD_ATTRIBUTE = "?dl=";

    public OnlineFile(Context context) {
        super(context);
        setFileType(ONLINE_FILE_TYPE);
    }

    @Override
    public void createFile(Intent intent) throws ContentInvalidException {
        CharSequence returnedText;

        if (intent.getClipData() != null) {
            ClipData clipData = intent.getClipData();
            ClipData.Item item = clipData.getItemAt(0);
            returnedText = item.getText();
        } else {
            // When there is no clip data the text comes from the extras. A null text, or no usable
            // link, leads to a ContentInvalidException with no title.
            returnedText = (CharSequence) intent.getExtras().get(Intent.EXTRA_TEXT);
        }

        String filePath;

        if (returnedText != null
                && (filePath = getDirectDownloadLink(returnedText.toString())) != null) {
            updateVelveniaFile(filePath);
        } else {
            throw new ContentInvalidException();
        }
    }

    public ArrayList<String> getURLStrings(String intentText) {
        ArrayList<String> listUrls = new ArrayList<>();

        String[] listWords = intentText.split("\\s+");
        for (String strWord : listWords) {
            try {
                URL url = new URL(strWord);
                if (url.toString().startsWith("http")) {
                    listUrls.add(url.toString());
                }
            } catch (MalformedURLException ignored) {
            }
        }

        return listUrls;
    }

    private String getDirectDownloadLink(String intentText) throws ContentInvalidException {
        if (isDropbox(intentText)) {
            return getDropboxDownloadLink(intentText);
        } else if (isOldDropbox(intentText)) {
            Context context = getContext();
            String title = context.getResources().getString(R.string.old_dropbox_error_title);
            String message = context.getResources().getString(R.string.old_dropbox_error_message);
            throw new ContentInvalidException(title, message);
        } else if (OneDrive.isOneDrive(intentText)) {
            return getOneDriveDownloadLink(intentText);
        }


        // Only the first URL found is checked and returned; later URLs in the text are ignored.
        ArrayList<String> urlStrings = getURLStrings(intentText);
        if (!urlStrings.isEmpty() && isURLContentValid(urlStrings.get(0))) {
            return urlStrings.get(0);
        } else {
            return null;
        }
    }

    private boolean isURLContentValid(String urlString) throws ContentInvalidException {
        try {
            // setFollowRedirects is a static setting, so it applies to every HttpURLConnection in
            // the process. A redirect reply is then not 200, and the URL is rejected.
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection con = (HttpURLConnection)
                    new URL(urlString).openConnection();
            con.setRequestMethod("HEAD");
            con.setRequestProperty("Accept-Encoding", "");
            con.setRequestProperty("Connection", "close");
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return isContentTypeAccepted(con.getContentType(), urlString);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContentInvalidException(e.getMessage());
        }
        return false;
    }

    private boolean isContentTypeAccepted(String contentType, String urlString) {
        List<String> mimeTypeList = new ArrayList<>();
        mimeTypeList.add("application/pdf");

        List<String> extensionList = new ArrayList<>();
        extensionList.add("pdf");

        // The content type is compared as a whole string, so a value with parameters does not
        // match. A ".pdf" extension in the URL still passes.
        return mimeTypeList.contains(contentType) || extensionList.contains(getExtension(urlString));
    }

    private void updateVelveniaFile(String filePath) {
        setFileLocation(filePath);

        // An empty extension leaves the content type as the empty string rather than null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(filePath).toLowerCase();

        if (extension.length() > 0) {
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
            setContentType(mimeType);
        } else {
            setContentType(extension);
        }

        // The title is the percent-decoded base name plus getExtension's result. For example,
        // .../My%20File.pdf?raw=1 becomes "My File.pdf".
        String baseName = URLDecoder.decode(FilenameUtils.getBaseName(filePath), StandardCharsets.UTF_8);
        setTitle(baseName + "." + getExtension(filePath));
    }

    /**
     * Takes the text after the last dot, cut at a later "?" and lowercased. "a/report.PDF?raw=1"
     * gives "pdf", and with no dot the whole string is returned. A dot inside the query, as in
     * "a.pdf?v=1.2", gives "2".
     */
    private String getExtension(String path) {
        int beginIndex = path.lastIndexOf(".");
        int lastIndex = path.length();
        if (path.lastIndexOf("?") > path.lastIndexOf("."))
            lastIndex = path.lastIndexOf("?");
        return path.substring(beginIndex + 1, lastIndex).toLowerCase();
    }

    private boolean isDropbox(String intentText) {
        return intentText.contains("dropbox.com/");
    }

    private boolean isOldDropbox(String intentText) {
        return intentText.contains("db.tt/");
    }

    private String getDropboxDownloadLink(String intentText) {
        StringBuilder sb = new StringBuilder(intentText);

        // A trailing "?dl=X" or "&dl=X" gets its single value character replaced, otherwise "dl=1"
        // is appended after "&" to an existing query or after "?"
        int flagIndex = Math.max(sb.lastIndexOf(DROPBOX_DOWNLOAD_ATTRIBUTE), sb.lastIndexOf("&dl="));
        if (flagIndex < 0 ||
                flagIndex + DROPBOX_DOWNLOAD_ATTRIBUTE.length() + 1 != sb.length()) {
            sb.append(intentText.contains("?") ? '&' : '?')
                    .append("dl=1");
        } else {
            sb.replace(sb.length() - 1, sb.length(), "1");
        }
        return sb.toString();
    }

    /**
     * Keeps everything after the first "!" and wraps it between the API share prefix and
     * /root/content. For example, ".../s!AbCd" becomes prefix + "AbCd/root/content".
     */
    private String getOneDriveDownloadLink(String intentText) {
        return ONEDRIVE_DOWNLOAD_URL_START + intentText.substring(intentText.indexOf("!") + 1) + ONEDRIVE_DOWNLOAD_URL_END;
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

    public static final Parcelable.Creator<OnlineFile> CREATOR
            = new Parcelable.Creator<OnlineFile>() {
        public OnlineFile createFromParcel(Parcel in) {
            return new OnlineFile(in);
        }

        public OnlineFile[] newArray(int size) {
            return new OnlineFile[size];
        }
    };

    public OnlineFile(Parcel parcelRead) {
        super(parcelRead);
    }
}
