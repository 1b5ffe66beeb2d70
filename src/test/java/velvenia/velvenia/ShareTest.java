/*
 * Tests how shared or opened content becomes a VelveniaFile. VelveniaContentManager receives
 * intents of each launch type: a sent stream, a viewed file or content URI, and a link sent as
 * text. The tests check the resulting class, title, MIME type, size and location, the cases that
 * throw ContentInvalidException, and that the file can ride in an Intent. Two nested
 * ContentProviders serve files from a temporary folder, one listing a row per file and one listing
 * none. End-to-end tests follow a share from SplashActivity through MainActivity to printer
 * selection.
 */
package velvenia.velvenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.webkit.MimeTypeMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import velvenia.velvenia.contentManagement.ContentFile;
import velvenia.velvenia.contentManagement.ContentInvalidException;
import velvenia.velvenia.contentManagement.LocalFile;
import velvenia.velvenia.contentManagement.OnlineFile;
import velvenia.velvenia.contentManagement.VelveniaContentManager;
import velvenia.velvenia.contentManagement.VelveniaFile;
import velvenia.velvenia.network.VelveniaServerApiConstants;

public class ShareTest extends VelveniaTestCase {
    /**
     * Bytes beginning with the PDF header, whose length is the size asserted for every local PDF
     * here.
     */
    private static final byte[] PDF = "%PDF-1.4\n%%EOF\n".getBytes();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void deviceKnowsPdf() {
        // Robolectric's MimeTypeMap starts with no mappings, so "pdf" is added for lookups by
        // extension to succeed.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
    }

    @Test
    public void sharedPdfOpensPrinterSelection() throws Exception {
        File pdf = folder.newFile("Flyer.pdf");
        Files.write(pdf.toPath(), PDF);
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdf))).setup();
        Intent[] main = new Intent[1];
        // The intent is captured inside the condition itself, so the one the poll finds is not
        // lost.
        waitFor("MainActivity", () -> (main[0] = nextStartedActivity()) != null);
        VelveniaFile file = main[0].getParcelableExtra("VELVENIA_FILE");
        assertTrue(file instanceof LocalFile);
        assertFile(file, "Flyer.pdf", "application/pdf", PDF.length);

        // Marking the app as started before and granting location skips those steps, so the next
        // started activity is the selection.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_previously_started), true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(MainActivity.class, main[0]).setup();
        Intent selection = nextStartedActivity();
        assertEquals(PrinterSelectionActivity.class.getName(), selection.getComponent().getClassName());
        // Identity is checked rather than equality: the file object from the launch intent is
        // passed on as is.
        assertSame(file, selection.getParcelableExtra("VELVENIA_FILE"));
    }

    @Test
    public void eachLaunchTypeGivesItsFile() throws Exception {
        // The provider reads its folder from a static field, which must be set before the provider
        // is registered.
        Documents.dir = folder.getRoot();
        Files.write(folder.newFile("Menu.pdf").toPath(), PDF);
        Files.write(folder.newFile("notes.txt").toPath(), "milk".getBytes());
        Robolectric.setupContentProvider(Documents.class, "velvenia.test.documents");

        VelveniaFile viewed = file(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse("content://velvenia.test.documents/Menu.pdf"), "application/pdf"));
        assertTrue(viewed instanceof ContentFile);
        assertFile(viewed, "Menu.pdf", "application/pdf", PDF.length);
        VelveniaFile text = file(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://velvenia.test.documents/notes.txt")));
        assertFile(text, "notes.txt", "text/plain", 4);
        // The location is a readable local path holding the same four bytes, "milk".
        assertEquals("milk", new String(Files.readAllBytes(new File(text.getFileLocation()).toPath())));

        VelveniaFile dropbox = file(link("https://www.dropbox.com/s/x1/Annual%20report.pdf?dl=0"));
        assertTrue(dropbox instanceof OnlineFile);
        // A link gives an OnlineFile of size 0, titled from its decoded last path segment, so
        // "Annual%20report.pdf" becomes "Annual report.pdf".
        assertFile(dropbox, "Annual report.pdf", "application/pdf", 0);
        // Only dl=0 changes, to dl=1, which the code treats as the download form.
        assertEquals("https://www.dropbox.com/s/x1/Annual%20report.pdf?dl=1", dropbox.getFileLocation());
        VelveniaFile oneDrive = file(link("https://1drv.ms/b/s!AbCd123"));
        assertTrue(oneDrive instanceof OnlineFile);
        // The share token "s!AbCd123", the link's last segment, goes under the shares path of the
        // API root.
        assertEquals(VelveniaServerApiConstants.ONEDRIVE_API_ROOT + "shares/s!AbCd123/root/content", oneDrive.getFileLocation());

        // A link on the db.tt host is refused with the old-Dropbox error title.
        assertEquals(app.getString(R.string.old_dropbox_error_title),
                assertThrows(ContentInvalidException.class, () -> file(link("https://db.tt/abc"))).getTitle());
        File inApp = new File(app.getFilesDir(), "own.pdf");
        Files.write(inApp.toPath(), PDF);
        // A readable PDF inside the app's own files directory is still refused.
        assertThrows(ContentInvalidException.class, () -> file(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(inApp), "application/pdf")));
    }

    @Test
    public void unusableContentShowsContentInvalidDialog() throws Exception {
        File empty = folder.newFile("empty.pdf");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(empty))).setup().get();
        waitFor("the dialog", () -> fragment(splash, "dialog_velvenia_is_unavailable") != null);
        assertEquals(app.getString(R.string.splash_dialog_content_invalid_title),
                LaunchTest.answer(splash, "dialog_velvenia_is_unavailable", true));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void sharedFilesTravelInIntentsWithoutFileDescriptors() throws Exception {
        // The system refuses to start an activity whose Intent reports file descriptors.
        Documents.dir = folder.getRoot();
        File pdf = folder.newFile("Menu.pdf");
        Files.write(pdf.toPath(), PDF);
        Robolectric.setupContentProvider(Documents.class, "velvenia.test.documents");
        // Each of eight rounds uses a new link and opens the local and content PDFs again, and
        // every resulting file must parcel without a descriptor.
        for (int i = 0; i < 8; i++) {
            for (Intent shared : new Intent[]{link("https://1drv.ms/b/s!AbCd" + i),
                    new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf"),
                    new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://velvenia.test.documents/Menu.pdf"), "application/pdf")}) {
                assertFalse(new Intent().putExtra("VELVENIA_FILE", file(shared)).hasFileDescriptors());
            }
        }
    }

    @Test
    public void sharedContentThatCannotBeOpenedIsContentInvalid() {
        Documents.dir = folder.getRoot();
        Robolectric.setupContentProvider(Documents.class, "velvenia.test.documents");
        // gone.pdf is not in the folder, so openFile throws FileNotFoundException, and the manager
        // reports the content-invalid description.
        assertEquals(app.getString(R.string.splash_dialog_content_invalid_desc),
                assertThrows(ContentInvalidException.class, () -> file(new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(Uri.parse("content://velvenia.test.documents/gone.pdf"), "application/pdf"))).getMessage());
    }

    @Test
    public void sharedContentWithoutARowIsContentInvalid() throws Exception {
        Documents.dir = folder.getRoot();
        Files.write(folder.newFile("Menu.pdf").toPath(), PDF);
        // Unlisted can open Menu.pdf but returns no row for it, so only the missing row causes the
        // exception.
        Robolectric.setupContentProvider(Unlisted.class, "velvenia.test.unlisted");
        assertEquals(app.getString(R.string.splash_dialog_content_invalid_desc),
                assertThrows(ContentInvalidException.class, () -> file(new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(Uri.parse("content://velvenia.test.unlisted/Menu.pdf"), "application/pdf"))).getMessage());
    }

    @Test
    public void dropboxLinkWithMoreParametersGetsTheDownloadFlag() throws Exception {
        // The other parameters stay in place, and only dl's value goes from 0 to 1.
        assertEquals("https://www.dropbox.com/scl/fi/x1/Menu.pdf?rlkey=k2&dl=1",
                file(link("https://www.dropbox.com/scl/fi/x1/Menu.pdf?rlkey=k2&dl=0")).getFileLocation());
    }

    /**
     * Every conversion goes through the singleton manager with the test application as context,
     * and any ContentInvalidException reaches the caller.
     */
    private VelveniaFile file(Intent intent) throws ContentInvalidException {
        return VelveniaContentManager.getInstance().getVelveniaFile(intent, app);
    }

    private static Intent link(String text) {
        // Links arrive as plain text in EXTRA_TEXT of a SEND intent, not as a stream.
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    private static void assertFile(VelveniaFile file, String title, String type, int size) {
        assertEquals(title, file.getTitle());
        assertEquals(type, file.getContentType());
        // Links are expected to report size 0, and local files their byte count.
        assertEquals(size, file.getSize());
    }

    /** Another app's provider sharing the files of a folder. */
    public static class Documents extends ContentProvider {
        /**
         * Each test sets this folder before registering the provider, and openFile looks up the
         * URI's last segment inside it.
         */
        static File dir;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // One row holding the file name, the URI's last segment. It has a single value, so it
            // fits a one-column projection.
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens read-only, and a name missing from the folder throws FileNotFoundException.
            return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A provider that serves the files but lists none of them. */
    public static class Unlisted extends Documents {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // An empty cursor with the requested columns, so no row can be read from it.
            return new MatrixCursor(projection);
        }
    }
}
