/*
 * Plays the system print spooler against VelveniaPrintService through its IPrintService binder.
 * The anonymous IPrintServiceClient stub stands in for the spooler: it hands out the tests'
 * PrintJobInfo objects, records the states the service sets, writes a small PDF as the job's data
 * and collects the printers the service reports. Tests queue jobs, idle the main looper so posted
 * work runs, and check that the service copies the job's PDF, opens SplashActivity for it, reports
 * printer capabilities and handles cancels and unwritable copies. Some tests replace the AsyncTask
 * executor with a list, so copies run only when the test runs them and a cancel can arrive in
 * between.
 */
package velvenia.velvenia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ParceledListSlice;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Icon;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PrintAttributes;
import android.print.PrintJobId;
import android.print.PrintJobInfo;
import android.print.PrinterCapabilitiesInfo;
import android.print.PrinterId;
import android.print.PrinterInfo;
import android.printservice.IPrintService;
import android.printservice.IPrintServiceClient;
import android.printservice.PrintService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velvenia.velvenia.tools.VelveniaPrintService;

/** Drives VelveniaPrintService through its binder as the system print spooler does. */
public class PrintServiceTest extends VelveniaTestCase {
    /**
     * A PDF header and end marker are enough; writePrintJobData writes these bytes and the
     * service's copy is compared against them byte for byte.
     */
    private static final byte[] PDF = "%PDF-1.4\n%%EOF\n".getBytes();

    /** The spooler's side: holds the job and the printers the service reports. */
    private final PrintJobInfo job = new PrintJobInfo();
    /**
     * Every onPrintersAdded call appends, so a printer reported twice appears twice, in the order
     * of the reports.
     */
    private final List<PrinterInfo> printers = new ArrayList<>();
    /** Further jobs by id, for tests with more than one job. */
    private final Map<PrintJobId, PrintJobInfo> jobs = new HashMap<>();
    private final IPrintServiceClient spooler = new IPrintServiceClient.Stub() {
        public List<PrintJobInfo> getPrintJobInfos() { return List.of(job); }
        // Ids not in the map fall back to the shared job, so tests that use queue need no map
        // entry.
        public PrintJobInfo getPrintJobInfo(PrintJobId id) { return jobs.getOrDefault(id, job); }
        public boolean setPrintJobState(PrintJobId id, int state, String error) {
            // The state is stored on the job object itself, which is where the tests later read
            // what the service decided.
            jobs.getOrDefault(id, job).setState(state);
            return true;
        }
        // Returning false means a tag set by the service is not stored anywhere.
        public boolean setPrintJobTag(PrintJobId id, String tag) { return false; }
        public void writePrintJobData(ParcelFileDescriptor fd, PrintJobId id) {
            try {
                // The service passes in the descriptor to be filled, and the PDF bytes written
                // into it are what the service reads as the job's data.
                new FileOutputStream(fd.getFileDescriptor()).write(PDF);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        // Progress and status reports are ignored; no test checks them.
        public void setProgress(PrintJobId id, float progress) { }
        public void setStatus(PrintJobId id, CharSequence status) { }
        public void setStatusRes(PrintJobId id, int res, CharSequence appPackageName) { }
        public void onPrintersAdded(ParceledListSlice added) { printers.addAll(added.getList()); }
        public void onPrintersRemoved(ParceledListSlice removed) { }
        public void onCustomPrinterIconLoaded(PrinterId id, Icon icon) { }
    };

    private IPrintService connect() throws Exception {
        // setupService creates the service and calls onCreate; the IBinder from onBind is wrapped
        // with asInterface, the way the spooler sees the service.
        VelveniaPrintService service = Robolectric.setupService(VelveniaPrintService.class);
        IPrintService binder = IPrintService.Stub.asInterface(service.onBind(new Intent()));
        binder.setClient(spooler);
        // Idling runs the work the service posts to the main looper when it gets its client.
        idle();
        return binder;
    }

    private PrintJobInfo queue(IPrintService service, String label) throws Exception {
        // Each call reuses the one shared job object with a fresh id, so assertions on job always
        // read the latest job queued this way.
        job.setId(new PrintJobId());
        job.setLabel(label);
        job.setState(PrintJobInfo.STATE_QUEUED);
        service.onPrintJobQueued(job);
        return job;
    }

    private PrintJobInfo queueAnother(IPrintService service, String label) throws Exception {
        PrintJobInfo other = new PrintJobInfo();
        other.setId(new PrintJobId());
        other.setLabel(label);
        other.setState(PrintJobInfo.STATE_QUEUED);
        // The job is put into the map before onPrintJobQueued, so the spooler stub answers lookups
        // for its id from the start.
        jobs.put(other.getId(), other);
        service.onPrintJobQueued(other);
        return other;
    }

    private static void idle() {
        // Runs everything queued on the paused main looper, including work the service posted from
        // binder calls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent waitForStart(Class<?> activity) {
        Intent[] started = new Intent[1];
        // Each poll takes the next started intent; intents for other activities are consumed and
        // dropped, so the one returned is the first recorded start of the given class.
        waitFor(activity.getSimpleName(), () -> (started[0] = nextStartedActivity()) != null
                && new ComponentName(app, activity).equals(started[0].getComponent()));
        return started[0];
    }

    @Test
    public void queuedJobIsCopiedAndOpenedForPrinterSelection() throws Exception {
        queue(connect(), "www.example.com/docs/Report");

        // The service starts SplashActivity with ACTION_VIEW and the copy's file URI as data.
        Intent splash = waitForStart(SplashActivity.class);
        assertEquals(Intent.ACTION_VIEW, splash.getAction());
        File copy = new File(splash.getData().getPath());
        // The expected name is built from the label: its last segment, then its part before the
        // first slash in parentheses, then .pdf.
        assertEquals("Report (www.example.com).pdf", copy.getName());
        assertArrayEquals(PDF, Files.readAllBytes(copy.toPath()));
        // The job is marked completed once its copy is written, and the app takes it over from
        // there.
        assertEquals(PrintJobInfo.STATE_COMPLETED, job.getState());
        assertEquals(job.getId(), ((PrintJobInfo) splash.getParcelableExtra("TAG_PRINT_JOB_INFO")).getId());

        // Each screen is set up so that it starts the next: SplashActivity leads to MainActivity,
        // which opens printer selection with the file and the print job info.
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        Robolectric.buildActivity(MainActivity.class, waitForStart(MainActivity.class)).setup();
        Intent selection = waitForStart(PrinterSelectionActivity.class);
        assertNotNull(selection.getParcelableExtra("VELVENIA_FILE"));
        assertNotNull(selection.getParcelableExtra("TAG_PRINT_JOB_INFO"));
    }

    @Test
    public void registeredServiceListsTheAppPrinterWithCapabilitiesOnceTracked() throws Exception {
        // The system finds print services by this action, permission and meta-data.
        ServiceInfo registered = app.getPackageManager().queryIntentServices(
                new Intent(PrintService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0).serviceInfo;
        assertEquals(VelveniaPrintService.class.getName(), registered.name);
        assertEquals(Manifest.permission.BIND_PRINT_SERVICE, registered.permission);
        // get(0) takes the first service answering the print service action, and its meta-data
        // must point at the printservice XML resource.
        assertEquals(R.xml.printservice, registered.metaData.getInt(PrintService.SERVICE_META_DATA));

        IPrintService service = connect();
        // Discovery needs a session first; the empty list passed next means no printer ids are
        // given priority.
        service.createPrinterDiscoverySession();
        service.startPrinterDiscovery(new ArrayList<>());
        idle();
        assertEquals(1, printers.size());
        assertEquals(app.getString(R.string.app_name), printers.get(0).getName());
        // The first report carries no capabilities; they arrive only when the printer's state is
        // tracked.
        assertNull(printers.get(0).getCapabilities());

        service.startPrinterStateTracking(printers.get(0).getId());
        idle();
        // Tracking reports the same printer again with capabilities, so it is appended at index 1.
        PrinterCapabilitiesInfo caps = printers.get(1).getCapabilities();
        assertEquals(List.of(PrintAttributes.MediaSize.ISO_A4, PrintAttributes.MediaSize.NA_LETTER),
                caps.getMediaSizes());
        // The test locale is en-US, which defaults to Letter.
        assertEquals(PrintAttributes.MediaSize.NA_LETTER, caps.getDefaults().getMediaSize());
        assertEquals(600, caps.getResolutions().get(0).getHorizontalDpi());
        // Colour modes are a bit mask, so both modes OR-ed together show the printer offers each
        // of them.
        assertEquals(PrintAttributes.COLOR_MODE_COLOR | PrintAttributes.COLOR_MODE_MONOCHROME,
                caps.getColorModes());
        assertEquals(PrintAttributes.COLOR_MODE_MONOCHROME, caps.getDefaults().getColorMode());
    }

    @Test
    public void cancelBeforeOrDuringTheCopyCancelsTheJob() throws Exception {
        IPrintService service = connect();
        // Before: the cancel arrives while the job's message is still pending.
        service.requestCancelPrintJob(queue(service, "before.pdf"));
        idle();
        assertEquals(PrintJobInfo.STATE_CANCELED, job.getState());

        // During: the copy task has been handed to its executor when the cancel arrives.
        List<Runnable> copies = new ArrayList<>();
        // overrideExecutor stores each AsyncTask runnable in copies instead of running it, so the
        // copy waits until the test runs the list.
        ShadowPausedAsyncTask.overrideExecutor(copies::add);
        queue(service, "during.pdf");
        idle();
        // STARTED shows the service began the job and handed its copy to the executor.
        assertEquals(PrintJobInfo.STATE_STARTED, job.getState());
        service.requestCancelPrintJob(job);
        idle();
        // The held copy runs only after the cancel was handled; it must then leave no file in the
        // external files directory and start no activity.
        copies.forEach(Runnable::run);
        idle();
        assertEquals(PrintJobInfo.STATE_CANCELED, job.getState());
        assertFalse(new File(app.getExternalFilesDir(null), "during.pdf").exists());
        assertNull(nextStartedActivity());
    }

    @Test
    public void cancellingOnePendingJobLeavesTheOtherQueued() throws Exception {
        IPrintService service = connect();
        PrintJobInfo first = queueAnother(service, "first.pdf");
        PrintJobInfo second = queueAnother(service, "second.pdf");
        // The first job is cancelled before the looper has run either job, and the service must
        // still copy the second.
        service.requestCancelPrintJob(first);

        assertEquals("second.pdf", new File(waitForStart(SplashActivity.class).getData().getPath()).getName());
        assertEquals(PrintJobInfo.STATE_CANCELED, first.getState());
        assertEquals(PrintJobInfo.STATE_COMPLETED, second.getState());
    }

    @Test
    public void cancellingTheCopyingJobLeavesTheNextJobsCopy() throws Exception {
        IPrintService service = connect();
        List<Runnable> copies = new ArrayList<>();
        // With copies held, both jobs get queued and idled, so the first job's copy is waiting on
        // the executor when it is cancelled.
        ShadowPausedAsyncTask.overrideExecutor(copies::add);
        PrintJobInfo first = queueAnother(service, "first.pdf");
        PrintJobInfo second = queueAnother(service, "second.pdf");
        idle();
        service.requestCancelPrintJob(first);
        idle();
        copies.forEach(Runnable::run);
        idle();
        assertEquals(PrintJobInfo.STATE_CANCELED, first.getState());
        assertEquals(PrintJobInfo.STATE_COMPLETED, second.getState());
        // The only started activity is for the second job's copy.
        assertEquals("second.pdf", new File(nextStartedActivity().getData().getPath()).getName());
    }

    @Test
    public void aCopyThatCannotBeWrittenFailsTheJob() throws Exception {
        // A label longer than a file name may be cannot be written as the copy's name.
        queue(connect(), "x".repeat(300) + ".pdf");
        waitFor("the job to fail", () -> job.getState() == PrintJobInfo.STATE_FAILED);
        assertNull(nextStartedActivity());
    }

    @Test
    public void disconnectBeforeAnyDiscoveryDoesNotCrash() throws Exception {
        // setClient(null) is how the spooler disconnects; idling runs the service's handling of
        // it, and the test passes if nothing throws.
        connect().setClient(null);
        idle();
    }
}
