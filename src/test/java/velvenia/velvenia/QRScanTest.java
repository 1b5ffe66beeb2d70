/*
 * Tests the QR scanner activity, both alone and as printer selection's scan route. A reflective
 * helper feeds a decoded QR detection straight into the processor the activity set on its barcode
 * detector, so no camera frames are needed. The tests check the scanner's toast or result intent
 * and pass that result back to PrinterSelectionActivity. They also check the camera permission
 * flow, and that selection unbinds no service while it is stopped behind the scanner.
 */
package velvenia.velvenia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import velvenia.velvenia.customControls.VelveniaDialog;

public class QRScanTest extends VelveniaTestCase {
    /** Hands a decoded code to the processor QRScanActivity set on its detector, as the camera source does. */
    @SuppressWarnings("unchecked")
    private static void detect(QRScanActivity scanner, String code) throws Exception {
        // The detector is a private field of QRScanActivity read by its name, so renaming that
        // field breaks this helper.
        Field detectorField = QRScanActivity.class.getDeclaredField("barcodeDetector");
        detectorField.setAccessible(true);
        Detector<Barcode> detector = (Detector<Barcode>) detectorField.get(scanner);
        // Detector's processor field is found by its type rather than its name, and every field of
        // that type gets the same detection.
        for (Field field : Detector.class.getDeclaredFields()) {
            if (field.getType() == Detector.Processor.class) {
                field.setAccessible(true);
                Barcode barcode = new Barcode();
                barcode.format = Barcode.QR_CODE;
                // Raw and display values both carry the code, so the result does not depend on
                // which one the activity reads.
                barcode.rawValue = barcode.displayValue = code;
                SparseArray<Barcode> codes = new SparseArray<>();
                // A single entry at key 0 stands for a frame holding exactly one code.
                codes.put(0, barcode);
                ((Detector.Processor<Barcode>) field.get(detector))
                        .receiveDetections(new Detector.Detections<>(codes, new Frame.Metadata(), true));
            }
        }
    }

    @Test
    public void scannedCodeIsValidatedBySelection() throws Exception {
        PrinterSelectionActivity selection = PrinterSelectionTest.startSelection(new Intent(app, PrinterSelectionActivity.class));
        PrinterSelectionTest.selectionView(selection).findViewById(R.id.print_job_select_printer_qr).performClick();
        // This intent doubles as the request when the scanner's result is handed back to the
        // selection below.
        Intent request = nextStartedActivity();
        assertEquals(QRScanActivity.class.getName(), request.getComponent().getClassName());
        QRScanActivity scanner = Robolectric.buildActivity(QRScanActivity.class, request).setup().get();

        // A code shorter than an id is no printer: the scanner toasts and goes on.
        detect(scanner, "12345");
        // The toast is posted to the main looper, which must be idled before the latest toast is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // "12345" has five characters, one short of an id, so it is rejected.
        assertEquals(app.getString(R.string.qr_scanner_not_velvenia_printer), ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());

        // A longer code gives its last six characters.
        detect(scanner, "https://print.example/p/" + PrinterSelectionTest.ONLINE);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent result = shadowOf(scanner).getResultIntent();
        // The last six characters of the scanned URL, "100101", come back under the "result"
        // extra.
        assertEquals(PrinterSelectionTest.ONLINE, result.getStringExtra("result"));

        shadowOf(selection).receiveResult(request, Activity.RESULT_OK, result);
        VelveniaDialog found = PrinterSelectionTest.awaitDialog(selection);
        assertEquals("Colour printer", PrinterSelectionTest.text(found, R.id.velvenia_dialog_header));
        // While the found dialog is shown, the selection fragment is gone, so its view lookup
        // gives null.
        assertNull(PrinterSelectionTest.selectionView(selection));
    }

    @Test
    public void selectionKeepsItsServiceWhileTheScannerIsOpen() {
        ActivityController<PrinterSelectionActivity> controller = Robolectric.buildActivity(PrinterSelectionActivity.class).setup();
        PrinterSelectionActivity selection = controller.get();
        waitFor("selection fragment", () -> PrinterSelectionTest.selectionView(selection) != null);
        PrinterSelectionTest.selectionView(selection).findViewById(R.id.print_job_select_printer_qr).performClick();
        Intent request = nextStartedActivity();
        // The scanner covers the selection, which stops until the code comes back.
        controller.pause().stop();
        controller.restart().start();
        shadowOf(selection).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("result", PrinterSelectionTest.ONLINE));
        controller.resume();
        assertEquals("Colour printer", PrinterSelectionTest.text(PrinterSelectionTest.awaitDialog(selection), R.id.velvenia_dialog_header));
        // An empty list means nothing was unbound during the stop, so the id lookup after resume
        // used the same bound service.
        assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());
    }

    @Test
    public void cameraPermissionIsRequestedWhenMissingAndDenialCloses() {
        QRScanActivity scanner = Robolectric.buildActivity(QRScanActivity.class).setup().get();
        SurfaceView camera = scanner.findViewById(R.id.camera_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(camera).getFakeSurfaceHolder();
        // The shadow's surface holder creates no surface by itself. Calling every registered
        // callback makes the activity react as if the camera surface had appeared, and that is
        // when it asks for the permission.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(scanner).getLastRequestedPermission().requestedPermissions);

        // The denial carries the activity's own request code, so it answers that request.
        scanner.onRequestPermissionsResult(shadowOf(scanner).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        VelveniaDialog denied = PrinterSelectionTest.awaitDialog(scanner);
        assertEquals(app.getString(R.string.camera_permission_denied_title), PrinterSelectionTest.text(denied, R.id.velvenia_dialog_header));
        // OK on the denial dialog finishes the scanner.
        PrinterSelectionTest.answer(denied, true);
        assertTrue(scanner.isFinishing());
    }
}
