/*
 * Gates the start of the app: onResume binds NetworkManager, and once it connects a listener is
 * registered and an update check is started. The result comes back on the UI thread, the currency
 * list is stored on the application, and the update status plus network state pick either a dialog
 * or content loading. Content loading asks for storage permission first, then overlay permission
 * on API 29 and up, then resolves a VelveniaFile from the launch intent on a background task. The
 * single dialog field holds the last dialog shown, and onDialogDone dispatches on its tag. A
 * one-shot timer fades in the progress bar.
 */
package velvenia.velvenia;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import velvenia.velvenia.contentManagement.ContentInvalidException;
import velvenia.velvenia.contentManagement.VelveniaContentManager;
import velvenia.velvenia.contentManagement.VelveniaFile;
import velvenia.velvenia.customControls.VelveniaDialog;
import velvenia.velvenia.model.CurrencyData;
import velvenia.velvenia.network.NetworkManager;
import velvenia.velvenia.tools.NetworkStatus;
import velvenia.velvenia.tools.PermissionHandler;
import velvenia.velvenia.tools.VelveniaApplication;

/**
 * Splash screen that binds to NetworkManager, runs the update check, walks the user through the
 * storage and overlay permissions, and then hands the resolved VelveniaFile to MainActivity. Every
 * branch ends in either MainActivity, the store, or finish().
 */
public class SplashActivity extends AppCompatActivity implements VelveniaDialog.dialogDoneListener {
    /**
     * onDialogDone switches on these tags to decide what happens after an answer, so a new dialog
     * only gets a reaction if it is shown with one of them.
     */
    private static final String DIALOG_TAG_NEW_FEATURE = "dialog_new_feature";
    private static final String DIALOG_TAG_NEW_MANDATORY_UPDATE = "dialog_new_mandatory_update";
    private static final String DIALOG_TAG_UNAVAILABLE = "dialog_velvenia_is_unavailable";
    private static final String DIALOG_TAG_ROAMING = "dialog_velvenia_roaming";
    private static final String DIALOG_TAG_NOT_CONNECTED = "dialog_velvenia_not_connected";
    private static final String DIALOG_TAG_CONTENT_INVALID = "dialog_velvenia_content_invalid";
    private static final String DIALOG_TAG_STORAGE_PERM_DENIED = "dialog_velvenia_storage_perm_denied";
    private static final String DIALOG_TAG_INFORM_OVERLAY = "dialog_velvenia_inform_overlay";
    /**
     * Null until onServiceConnected runs, so checkForUpdate must only be called from there.
     */
    private NetworkManager networkManager;
    private ServiceConnection networkServiceConnection;
    /**
     * Set true only in onServiceConnected, not when bindService is called, and cleared in onPause
     * or onServiceDisconnected; onResume binds only while it is false.
     */
    private boolean boundToService;
    /**
     * Recreated in each startTimer call on the main thread, so the TimerTask can post fadeIn back
     * to the UI thread.
     */
    private Handler handler;
    private Timer timer;
    private ProgressBar progressBar;
    /**
     * Holds the most recently created dialog; onDialogDone reads the tag from this field, so a
     * dialog created before the user answers changes which case runs.
     */
    private VelveniaDialog dialog;
    /**
     * Kept as a field, so the poll count carries over across calls to requestOverlayPermission
     * within one activity instance and is never reset.
     */
    private int overLayPermissionReadAttempts=0;

    /**
     * Static and rewritten on every onCreate from the is_right_to_left resource, so other classes
     * can read it without an instance.
     */
    public static boolean isRtl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        if (getResources().getBoolean(R.bool.is_right_to_left)) {
            isRtl = true;
        } else {
            isRtl = false;
        }

        // service
        networkServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className,
                                           IBinder service) {
                // The cast only works when the service returns its LocalBinder, that is, when it
                // runs in this process.
                NetworkManager.LocalBinder binder = (NetworkManager.LocalBinder) service;
                networkManager = binder.getService();
                boundToService = true;
                // The listener is registered before checkForUpdate starts the request, so the
                // result has somewhere to go.
                networkManager.setOnUpdateRequestCompleteListener(new NetworkManager.UpdateRequestCompleteListener() {
                    @Override
                    public void onUpdateRequestComplete(final int updateStatus, final ArrayList<CurrencyData> currencyInfo) {
                        // runOnUiThread makes the handling run on the main thread whatever thread
                        // calls back, because it shows dialogs and changes the progress bar.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleUpdateStatusResult(updateStatus, currencyInfo);
                            }
                        });
                    }

                    @Override
                    public void onUpdateRequestError(int errorCode) {
                        dialog = new VelveniaDialog();
                        // VelveniaDialog builds title and text from the error code; the
                        // UNAVAILABLE tag makes the answer end in finish().
                        dialog.generateContentFromHTTPError(errorCode);
                        dialog.showCancel(false);
                        dialog.setTextOK(getResources().getString(R.string.ok));
                        try {
                            dialog.show(getSupportFragmentManager(), DIALOG_TAG_UNAVAILABLE);
                        } catch (IllegalStateException e) {
                            // may throw if activity is not visible
                        }
                    }
                });

                // Every new connection starts a fresh check, so a pause and resume, which unbinds
                // and rebinds, checks again.
                checkForUpdate();
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                boundToService = false;
            }
        };

    }

    private void setCurrencyInfo(ArrayList<CurrencyData> currencyData) {
        // Stored on the application object so the list outlives this activity after it finishes.
        VelveniaApplication application = (VelveniaApplication) getApplication();
        application.setCurrencyInfo(currencyData);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int [] grantResults) {
        if (requestCode == MainActivity.STORAGE_REQUEST_CODE) {
            for(int i : grantResults)
            {
                Log.d("PERMBUG", String.valueOf(i));
            }
            // On a grant, startContentManagerTask runs again; the storage check now passes and it
            // moves on to the overlay step.
            if (PermissionHandler.storagePermissionWasGranted(grantResults)) {
                startContentManagerTask();
            } else {
                dialog = new VelveniaDialog();
                dialog.setText(getResources().getString(R.string.storage_permission_denied_title), getResources().getString(R.string.storage_permission_denied_message));
                dialog.showCancel(false);
                dialog.setTextOK(getResources().getString(R.string.close));
                try {
                    dialog.show(getSupportFragmentManager(), DIALOG_TAG_STORAGE_PERM_DENIED);
                } catch (IllegalStateException e) {
                    // may throw if activity is not visible
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void requestOverlayPermission(){
        // A local Handler shadows the field, so this polling is independent of the progress bar
        // timer.
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                // The user comes back from the settings screen on their own, so the result is
                // found by polling rather than by a callback.
                if (Settings.canDrawOverlays(SplashActivity.this)) {
                    new ContentManagerTask().execute();
                } else {
                    // poll once a second until the permission is granted, at most 30 times
                    if (overLayPermissionReadAttempts < 30){
                        overLayPermissionReadAttempts++;
                        // The first check comes 1 s after the settings screen opens and up to 30
                        // more follow at 1 s intervals, so the last check is about 31 s in; after
                        // that nothing more happens here.
                        handler.postDelayed(this, 1000);
                    }

                }
            }
        };

        // The package: URI opens the overlay settings page for this app directly instead of the
        // general list.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        startActivity(intent);
        handler.postDelayed(r, 1000);
    }

    private boolean needsOverLayPermission(){
        // Only API 29 and up (greater than 28) ask for overlay permission; older versions return
        // false and skip that step.
        if (Build.VERSION.SDK_INT > 28){
            return !(Settings.canDrawOverlays(this));
        }
        return false;
    }

    private void promtForEnablingOverlayPermission(){
        dialog = new VelveniaDialog();
        dialog.setText(getResources().getString(R.string.overlay_permission_title), getResources().getString(R.string.overlay_permission_msg));
        // Cancel is offered: confirming opens the settings page, and cancelling loads content
        // without the permission.
        dialog.showCancel(true);
        dialog.setTextCancel(getResources().getString(R.string.close));
        dialog.setTextOK(getResources().getString(R.string.ok));
        try {
            dialog.show(getSupportFragmentManager(), DIALOG_TAG_INFORM_OVERLAY);
        } catch (IllegalStateException e) {
            // may throw if activity is not visible
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (!boundToService) {
            Intent intent = new Intent(this, NetworkManager.class);
            bindService(intent, networkServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The view is looked up again on every resume, before startTimer schedules the fade-in
        // that uses it.
        initiateViews();

        startTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (boundToService) {
            try {
                // Any failure from unbindService is only printed; boundToService is cleared either
                // way, so the next onResume binds again.
                unbindService(networkServiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            boundToService = false;
        }
        // Cancelling here keeps the progress bar from fading in while the activity is paused.
        stopTimer();
    }

    private void initiateViews(){
        // The view with id splashMessageText is assigned as a ProgressBar.
        progressBar = findViewById(R.id.splashMessageText);
    }

    /**
     * The progress bar appears only if nothing has happened after 3000 ms, then fades in over 800
     * ms. A new Timer is created on each onResume and cancelled in onPause.
     */
    private void startTimer() {
        handler = new Handler();
        timer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own background thread, so the view change is
                // posted to the main-thread handler.
                handler.post(new Runnable() {
                    public void run() {
                        fadeIn(progressBar);
                    }
                });
            }
        };
        // One-shot: fires once, 3000 ms after the resume, unless stopTimer cancels it first.
        timer.schedule(doAsynchronousTask, 3000);
    }

    private void stopTimer() {
        // A cancelled Timer cannot schedule again, which is why startTimer builds a new one each
        // time.
        timer.cancel();
    }

    private void fadeIn(View view){
        // Alpha is set to 0 before the view becomes visible, so it does not flash fully opaque
        // before the animation starts.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate()
                .alpha(1f)
                .setDuration(800)
                .setListener(null);
    }

    private void checkForUpdate(){
        // The result comes back through the listener registered in onServiceConnected, not as a
        // return value.
        networkManager.startCheckForUpdate(this);
    }

    private void handleUpdateStatusResult(int statusResult, ArrayList<CurrencyData> currencyInfo){
        // Read once before the switch; the values used are 0 not connected, 1 connected, 2
        // roaming.
        int availabilityState = NetworkStatus.getInstance().isNetworkConnected(this);
        // Stored for every status, including failures, before any branch is chosen.
        setCurrencyInfo(currencyInfo);
        switch (statusResult){
            // Both statuses continue the same way. For example, UPDATED with state 1 starts
            // content loading, with state 2 shows the roaming question, and any other state takes
            // neither branch.
            case NetworkManager.UPDATE_STATUS_NEW_PATCH:
            case NetworkManager.UPDATE_STATUS_UPDATED:
                // 2 = roaming, 1 = connected
                if (availabilityState == 2){
                    dialog = new VelveniaDialog();
                    dialog.setText(getResources().getString(R.string.roaming), getResources().getString(R.string.roaming_warning_message));
                    dialog.showCancel(true);
                    dialog.setTextCancel(getResources().getString(R.string.no));
                    dialog.setTextOK(getResources().getString(R.string.yes));
                    try {
                        dialog.show(getSupportFragmentManager(), DIALOG_TAG_ROAMING);
                    } catch (IllegalStateException e) {
                        // may throw if activity is not visible
                    }

                }else {
                    if (availabilityState == 1) {
                        startContentManagerTask();
                    }
                }
                break;
            case NetworkManager.UPDATE_STATUS_NEW_FEATURE:
                // Yes opens the store, and no continues to content loading, so this update is
                // optional.
                dialog = new VelveniaDialog();
                dialog.setText(getResources().getString(R.string.splash_dialog_new_feature_title), getResources().getString(R.string.splash_dialog_new_feature_desc));
                dialog.showCancel(true);
                dialog.setTextCancel(getResources().getString(R.string.no));
                dialog.setTextOK(getResources().getString(R.string.yes));
                try {
                    dialog.show(getSupportFragmentManager(), DIALOG_TAG_NEW_FEATURE);
                } catch (IllegalStateException e) {
                    // may throw if activity is not visible
                }
                break;
            case NetworkManager.UPDATE_STATUS_NEW_MAJOR:
                // Update opens the store and close finishes the activity, so the app cannot
                // continue without updating.
                dialog = new VelveniaDialog();
                dialog.setText(getResources().getString(R.string.splash_dialog_new_mandatory_update_title), getResources().getString(R.string.splash_dialog_new_mandatory_update_desc));
                dialog.showCancel(true);
                dialog.setTextCancel(getResources().getString(R.string.close));
                dialog.setTextOK(getResources().getString(R.string.update));
                try {
                    dialog.show(getSupportFragmentManager(), DIALOG_TAG_NEW_MANDATORY_UPDATE);
                } catch (IllegalStateException e) {
                    // may throw if activity is not visible
                }
                break;
            // Covers every other status. State 0 shows not-connected content generated from code
            // 404, and any other state shows the unavailable dialog; both answers finish the
            // activity.
            default:
                // 0 = not connected
                if (availabilityState == 0) {
                    dialog = new VelveniaDialog();
                    dialog.generateContentFromHTTPError(404);
                    dialog.showCancel(false);
                    dialog.setTextOK(getResources().getString(R.string.ok));
                    try {
                        dialog.show(getSupportFragmentManager(), DIALOG_TAG_NOT_CONNECTED);
                    } catch (IllegalStateException e) {
                        // may throw if activity is not visible
                    }
                }else {
                    dialog = new VelveniaDialog();
                    dialog.setText(getResources().getString(R.string.splash_dialog_unavailable_title), getResources().getString(R.string.splash_dialog_unavailable_desc));
                    dialog.showCancel(false);
                    dialog.setTextOK(getResources().getString(R.string.close));
                    try {
                        dialog.show(getSupportFragmentManager(), DIALOG_TAG_UNAVAILABLE);
                    } catch (IllegalStateException e) {
                        // may throw if activity is not visible
                    }
                }
                break;
        }
        // Runs after every outcome, so the bar is hidden while a dialog is up or content is
        // loading.
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void startContentManagerTask() {
        // If permission is missing, the request result comes back in onRequestPermissionsResult,
        // which calls this method again.
        if (!PermissionHandler.hasStoragePermission(this)) {
            PermissionHandler.requestStoragePermissions(this, MainActivity.STORAGE_REQUEST_CODE);
        } else {
            if (needsOverLayPermission()){
                promtForEnablingOverlayPermission();
            }else {
                new ContentManagerTask().execute();
            }
        }
    }



    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread; the error
     * fields are written in the first and read in the second.
     */
    private class ContentManagerTask extends AsyncTask<Void, Void, VelveniaFile>{
        private String errorDialogMessage;
        private String errorDialogTitle;
        private boolean isContentValid;

        // check for pairing or print data before starting the main activity
        @Override
        protected VelveniaFile doInBackground(Void... params) {
            VelveniaContentManager contentManager = VelveniaContentManager.getInstance();
            VelveniaFile velveniaFile;
            try {
                // The file is resolved from the intent that launched the splash, with the activity
                // passed as context.
                velveniaFile = contentManager.getVelveniaFile(getIntent(), SplashActivity.this);
                isContentValid = true;
            } catch (ContentInvalidException e) {
                errorDialogMessage = e.getMessage();
                errorDialogTitle = e.getTitle();
                // onPostExecute decides on isContentValid, not on the null, so a null file that
                // came back without an exception still goes to startMainActivity.
                isContentValid = false;
                velveniaFile = null;
                e.printStackTrace();
            }
            return velveniaFile;
        }
        @Override
        protected void onPostExecute(VelveniaFile velveniaFile) {
            if (isContentValid) {
                startMainActivity(velveniaFile);
            } else {
                showContentInvalidDialog(errorDialogTitle, errorDialogMessage);
            }
        }
    }

    /**
     * Extras from the launching intent are forwarded only when they carry print job info.
     * VELVENIA_FILE is put after them, so it wins over any extra with the same key. finish() removes
     * the splash from the back stack.
     */
    private void startMainActivity(VelveniaFile velveniaFile){
        // Without a file, MainActivity is started with no extras at all, not even forwarded print
        // job info.
        if (velveniaFile != null){
            Intent mainActivityIntent = new Intent(this, MainActivity.class);
            // getExtras() is checked for null first because getParcelable cannot be called on a
            // missing bundle.
            if (getIntent().getExtras() != null && getIntent().getExtras().getParcelable("TAG_PRINT_JOB_INFO") != null){
                mainActivityIntent.putExtras(getIntent().getExtras());
            }
            mainActivityIntent.putExtra("VELVENIA_FILE", velveniaFile);
            mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainActivityIntent);
            finish();
        }else {
            Intent mainActivityIntent = new Intent(this, MainActivity.class);
            mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainActivityIntent);
            finish();
        }
    }

    private void showContentInvalidDialog(String errorDialogTitle, String errorDialogMessage) {
        dialog = new VelveniaDialog();
        // A null title or message from the exception falls back to generic content-invalid
        // strings, each on its own.
        dialog.setText(errorDialogTitle == null ? getResources().getString(R.string.splash_dialog_content_invalid_title) : errorDialogTitle, errorDialogMessage == null ? getResources().getString(R.string.splash_dialog_content_invalid_desc) : errorDialogMessage);
        dialog.showCancel(false);
        dialog.setTextOK(getResources().getString(R.string.got_it));
        try {
            // Shown with the UNAVAILABLE tag, so answering it finishes the activity.
            dialog.show(getSupportFragmentManager(), DIALOG_TAG_UNAVAILABLE);
        } catch (IllegalStateException e) {
            // may throw if activity is not visible
        }
    }

    @Override
    public void onDialogDone(boolean confirmed) {
        // called after pressing ok or cancel
        stopTimer();
        // The branches below may assign a new dialog to the field, so the answered one is kept.
        VelveniaDialog answeredDialog = dialog;
        // With no dialog or no tag there is nothing to dispatch on, so the activity finishes.
        if (answeredDialog != null && answeredDialog.getTag() != null) {
            switch (answeredDialog.getTag()) {
                case DIALOG_TAG_NEW_FEATURE:
                    if (confirmed) {
                        // The store is opened on top; this activity is not finished here.
                        startGooglePlay();
                    } else {
                        startContentManagerTask();
                    }
                    break;
                case DIALOG_TAG_NEW_MANDATORY_UPDATE:
                    if (confirmed) {
                        startGooglePlay();
                    } else {
                        finish();
                    }
                    break;
                case DIALOG_TAG_INFORM_OVERLAY:
                    if (confirmed){
                        requestOverlayPermission();
                    }else {
                        // Storage permission was already checked in startContentManagerTask before
                        // this dialog was shown, so loading can go straight ahead.
                        new ContentManagerTask().execute();
                    }
                    break;
                case DIALOG_TAG_ROAMING:
                    if (confirmed) {
                        startContentManagerTask();
                    } else {
                        finish();
                    }
                    break;
                case DIALOG_TAG_NOT_CONNECTED:
                case DIALOG_TAG_STORAGE_PERM_DENIED:
                case DIALOG_TAG_UNAVAILABLE:
                    finish();
                    break;
                case DIALOG_TAG_CONTENT_INVALID:
                    finish();
                    break;
                default:
                    break;
            }
            // Dismisses the answered dialog through the saved reference, even if a branch has
            // since put a new dialog in the field.
            answeredDialog.dismissAllowingStateLoss();
        } else {
            finish();
        }
    }

    private void startGooglePlay() {
        final String appPackageName = getPackageName();
        try {
            // Opens the store app through the market scheme; if no activity handles it, the https
            // store page opens in a browser.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private void setLanguageForApp(String language){
        Locale locale;
        // The value not-set keeps the device default locale instead of building one from the
        // string.
        if (language.equals("not-set")){
            locale = Locale.getDefault();
        }else {
            locale = new Locale(language);
        }
        Locale.setDefault(locale);
        // A fresh Configuration with only the locale set is applied to the base context's
        // resources.
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

}
