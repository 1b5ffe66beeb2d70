/*
 * Shows a live camera preview, scans it for QR codes and returns a printer short id to the caller.
 * The camera is attached once the SurfaceView's surface exists and camera permission is granted.
 * If permission is missing it is requested, and the camera starts on grant; a denial shows a
 * dialog whose answer finishes the activity. From each detection batch the first code's display
 * value is taken: six or more characters are cut to their last six and returned under "result"
 * with RESULT_OK, while shorter values raise a toast, limited through toastHistory to once per
 * value every five seconds.
 */
package velvenia.velvenia;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import velvenia.velvenia.customControls.VelveniaDialog;

/* Activity for the QR scanner */
public class QRScanActivity extends AppCompatActivity implements VelveniaDialog.dialogDoneListener {

    /**
     * Both bounds are 6, so a value shorter than six is rejected and a longer one is cut to its
     * last six characters.
     */
    public static final int MIN_PRINTER_ID_LENGTH = 6, MAX_PRINTER_ID_LENGTH = 6; //shortID length

    private CameraSource cameraSource;
    private SurfaceView cameraView;
    private BarcodeDetector barcodeDetector;
    private VelveniaDialog dialog;
    private final String DIALOG_TAG_CAMERA_DENIED = "dialog_camera_perm_denied";
    /**
     * Matched in onRequestPermissionsResult to tell this request apart from others.
     */
    private static final int CAMERA_REQUEST_CODE = 2;
    /**
     * Maps each rejected scan value to the time its last toast was shown, in milliseconds; an
     * expired entry is removed when it is next checked.
     */
    private final HashMap<String, Long> toastHistory = new HashMap<>();
    /**
     * A repeated invalid value shows a toast again only after more than 5000 ms.
     */
    private static final Long TOAST_MAX_TTL_MILLIS = 5000L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.qrscan_activity);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        //Get surface which shows the camera view
        cameraView = findViewById(R.id.camera_view);

        //Create a qr barcode detector
        barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();

        //Create a camera source for this
        cameraSource = new CameraSource.Builder(this, barcodeDetector).build();

        //Add event handler on surface - waits until it has been created
        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            //Called once the surface has been created
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // If permission is missing, the request is made and starting the camera is left to
                // onRequestPermissionsResult.
                try {
                    Context baseContext = getBaseContext();
                    int permissionStatus = ActivityCompat.checkSelfPermission(baseContext, Manifest.permission.CAMERA);
                    if(permissionStatus != PackageManager.PERMISSION_GRANTED) {
                        requestCameraPermissions();
                        return;
                    }
                    /* wait for the surface to init - then attach the camera */
                    cameraSource.start(cameraView.getHolder());
                    // The return value is ignored; cameraFocus returns false when it finds no
                    // Camera field or that field is null.
                    cameraFocus(cameraSource, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } catch (IOException e) {
                    // A start failure is only logged, and the activity stays open.
                    Log.e("CAMERA SOURCE", e.getMessage());
                }
            }

            // The camera is stopped with the surface; surfaceCreated starts it again if the
            // surface comes back.
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                //Detach camera from surface
                cameraSource.stop();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
        });

        //Handle the detected barcodes
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {

                // Detections are delivered to this processor outside the UI callback path, which
                // is why the toast below is posted through a main-thread Handler.
                final SparseArray<Barcode> codes = detections.getDetectedItems();


                if (codes.size() != 0) {

                    Intent result = getIntent();

                    // Only the first detected code in the batch is considered.
                    String rawValue = codes.valueAt(0).displayValue;

                    // For example, "PRN-XY12345Z" (12 characters) returns "2345Z" preceded by "1",
                    // that is "12345Z", the last six characters, while "AB12" (4 characters) is
                    // rejected with a toast.
                    if(MIN_PRINTER_ID_LENGTH <= rawValue.length()){
                        if(rawValue.length() <= MAX_PRINTER_ID_LENGTH){
                            result.putExtra("result", rawValue);
                        } else {
                            String shortID = rawValue.substring(rawValue.length() - MAX_PRINTER_ID_LENGTH);
                            result.putExtra("result", shortID);
                        }
                    } else {
                        submitInvalidValueForToast(rawValue);

                        // Returning here keeps the scanner running, so the user can aim at another
                        // code.
                        return;
                    }

                    // The caller's intent carries the id under "result", which
                    // PrinterSelectionActivity reads.
                    setResult(RESULT_OK, result);
                    finish();
                }
            }
        });
    }

    private void submitInvalidValueForToast(String rawValue) {
        // The current time in milliseconds since the epoch, compared with toastHistory entries.
        Long currTime = (new Date()).getTime();
        if(!canDisplayToast(rawValue, currTime)){
            return;
        }

        // The time is recorded before posting, so repeats of the same value within the next five
        // seconds are suppressed.
        toastHistory.put(rawValue, currTime);
        (new Handler(Looper.getMainLooper())).post(
                () -> Toast.makeText(
                    getApplicationContext(),
                    R.string.qr_scanner_not_velvenia_printer,
                    Toast.LENGTH_SHORT).show()
        );
    }

    /**
     * For example, with a toast for "AB12" at t=1000, a scan at t=4000 gives 3000, which is not
     * over 5000, so the result is false. A scan at t=7000 gives 6000, so the entry is removed and
     * the result is true.
     */
    private boolean canDisplayToast(String rawValue, Long currTime) {
        if(toastHistory.containsKey(rawValue)){
            Long prevTime = toastHistory.get(rawValue);
            // A null time counts as 0, so that entry is treated as expired.
            if(prevTime == null)
                prevTime = 0L;

            if((currTime - prevTime) > TOAST_MAX_TTL_MILLIS)
                toastHistory.remove(rawValue);
            else
                return false;
        }
        return true;
    }

    /**
     * Asks for the camera permission with CAMERA_REQUEST_CODE; the answer arrives in
     * onRequestPermissionsResult.
     */
    private void requestCameraPermissions(){
        if (ActivityCompat.shouldShowRequestPermissionRationale(QRScanActivity.this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(QRScanActivity.this,
                    new String[] { Manifest.permission.CAMERA }, CAMERA_REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(QRScanActivity.this,
                    new String[] { Manifest.permission.CAMERA }, CAMERA_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Make sure it's our camera permission request
        if (requestCode == CAMERA_REQUEST_CODE) {
            // An empty grantResults array counts as a denial and shows the dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    // Attach the camera to the surface
                    int permissionStatus = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                    // Permission is checked again right before start; on a failed check the camera
                    // simply stays off.
                    if(permissionStatus != PackageManager.PERMISSION_GRANTED) return;
                    cameraSource.start(cameraView.getHolder());
                    cameraFocus(cameraSource, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // On denial a dialog with only a close button is shown; its answer reaches
                // onDialogDone, which finishes the activity.
                dialog = new VelveniaDialog();
                dialog.setText(getResources().getString(R.string.camera_permission_denied_title), getResources().getString(R.string.camera_permission_denied_message));
                dialog.showCancel(false);
                dialog.setTextOK(getResources().getString(R.string.close));
                try {
                    dialog.show(getSupportFragmentManager(), DIALOG_TAG_CAMERA_DENIED);
                } catch (IllegalStateException ignore) {}
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Sets the focus mode of the camera used by the camera source.
     * The Google API does not support choice of focus mode, so the camera field is accessed via Java Reflection.
     * Returns whether the focus mode could be set.
     */
    public static boolean cameraFocus(@NonNull CameraSource cameraSource, @NonNull String focusMode) {
        // Only the first field of type Camera is examined, because the loop returns on it. A false
        // result means there is no such field, the camera is null, the mode is unsupported or
        // access failed.
        Field[] declaredFields = CameraSource.class.getDeclaredFields();

        for (Field field : declaredFields) {
            if (field.getType() == Camera.class) {
                // Lets the reflective read succeed even when the field is not public.
                field.setAccessible(true);

                try {
                    Camera camera = (Camera) field.get(cameraSource);
                    if (camera != null) {
                        Camera.Parameters params = camera.getParameters();

                        List<String> supportedFocusModes = params.getSupportedFocusModes();
                        // For an unsupported mode the parameters are left as they are and nothing
                        // is applied.
                        if (supportedFocusModes.contains(focusMode)) {
                            params.setFocusMode(focusMode);
                        } else {
                            return false;
                        }

                        // Parameters are written back only after the focus mode was set on them.
                        camera.setParameters(params);
                        return true;
                    }

                    return false;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //Never forget to stop the detector!
        cameraSource.release();
        barcodeDetector.release();
    }

    /**
     * The camera-denied dialog is the only dialog here, so any answer closes the activity.
     */
    public void onDialogDone(boolean confirm){
        finish();
    }
}
