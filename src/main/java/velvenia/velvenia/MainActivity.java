package velvenia.velvenia;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import velvenia.velvenia.contentManagement.FileManager;
import velvenia.velvenia.contentManagement.VelveniaFile;
import velvenia.velvenia.customControls.JobListAdapter;
import velvenia.velvenia.customControls.MainActivityViewPager;
import velvenia.velvenia.customControls.VelveniaDialog;
import velvenia.velvenia.memoryManagement.MemoryManager;
import velvenia.velvenia.model.DatabasePrintJob;
import velvenia.velvenia.model.VelveniaDocument;
import velvenia.velvenia.model.VelveniaReceiptData;
import velvenia.velvenia.network.NetworkManager;

/**
 * The Main Activity. Shows the default view of the application and handles the transitions to other views.
 * The user can look through their printing history and find printers in the area to print to.
 *
 * @see AppCompatActivity
 */
public class MainActivity extends AppCompatActivity implements VelveniaDialog.dialogDoneListener {

    //Storage Permissions
    /**
     * Request code for storage permissions.
     */
    public static final int STORAGE_REQUEST_CODE = 1;

    //Dialogs
    private static final int DIALOG_CONFIRM_CLEAR = 1;
    private static final int DIALOG_NOTHING_TO_CLEAR = 2;
    private static final String DIALOG_TAG_PRINTER_SERVICE = "dialog_velvenia_printer_service";
    private final boolean isInitialLaunch = true;
    private ViewPagerAdapter adapter;
    private Bundle mapBundle;
    /**
     * App bar layout of the Main Activity.
     * Its layout params are {@link CoordinatorLayout.LayoutParams} with an {@link AppBarLayout.Behavior}.
     * See {@link #disableAppBarLayoutScroll()}
     */
    private AppBarLayout appBarLayout;
    private boolean boundToService;
    private IntentFilter filter;
    private String mainActivityActiveDialog = "";
    private FileManager fileManager;

    /**
     * The VelveniaFile object if one is to be printed.
     */
    private VelveniaFile velveniaFile;
    /**
     * Connection to the NetworkManager service.
     */
    private final ServiceConnection networkServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The manager is static, so it is shared by every instance of this activity.
            MainActivity.networkManager = ((NetworkManager.LocalBinder) service).getService();
            boundToService = true;
            //set references
            printJobHistoryFragment.setNetworkManager(MainActivity.networkManager);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            boundToService = false;
        }
    };

    /**
     * Request code used when selecting printer.
     */
    public static final int CODE_PRINTER_SELECTION_ACTIVITY = 9936;

    private static NetworkManager networkManager;
    /**
     * Fragment of the printer map tab.
     */
    private ShowPrinterMapFragment showPrinterMapFragment = null;
    private PrintJobHistoryFragment printJobHistoryFragment = null;
    /**
     * Whether {@link #networkManager} is to be unbound when this activity is paused.
     * Set false when other activities are launched from this one.
     */
    private boolean isServiceUnbindingEnabled = true;
    private MainActivityViewPager viewPager;
    private TabLayout tabLayout;
    private boolean isMapInitialized = false;
    public static final int JOB_STATUS_UNKNOWN = -1;
    public static final int JOB_STATUS_QUEUED = 1;
    public static final int JOB_STATUS_IN_PROGRESS = 2;
    public static final int JOB_STATUS_DONE = 3;
    public static final int JOB_STATUS_ERROR = 4;
    public static final int JOB_STATUS_HELD = 5;
    public static final int JOB_STATUS_SUBMITTED = 6;
    public static final int JOB_STATUS_DELETED = 9;
    public static final int JOB_STATUS_ORDERED = 8;
    public static final int JOB_STATUS_PENDING_RELEASE = 10;
    public static final int JOB_STATUS_DELIVERED_TO_THIRD_PARTY = 11;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //See if we were asked to clear the cache and exit.
        if (getIntent().getBooleanExtra("Exit me", false)) {
            //Clear the application cache
            FileManager.getInstance().clearApplicationCache();
            finish(); // exit
            return;
        }

        //Lock the screen to sensor portrait mode.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        //Create the toolbar at the top of the screen.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //Hide the toolbar title.
        ActionBar actionBar;
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            // A null title hides the toolbar text; the action bar may be absent, hence the check.
            actionBar.setTitle(null);
        }
        //Create the body of the main activity, which will be a viewpager for switching between fragments.
        viewPager = findViewById(R.id.main_activity_viewpager);
        //We want to always to load any and all fragments allowed.
        viewPager.setOffscreenPageLimit(2);
        setupViewPager(viewPager);
        //Create the tabs at the bottom of the screen.
        tabLayout = findViewById(R.id.tabs);
        // Tabs are created from the adapter's pages, so setupViewPager must run before this line.
        tabLayout.setupWithViewPager(viewPager);
        // This listener moves the pager when a tab is selected and handles reselecting a tab while
        // a receipt is open.
        tabLayout.setOnTabSelectedListener(tabListener);
        setupTabIcons();
        //Create the appbar layout
        appBarLayout = findViewById(R.id.main_activity_container);
        //Keep the app bar from being dragged.
        disableAppBarLayoutScroll();
        //Check to see if this is the first time that the application has been launched.
        checkFirstTimeStartup();

        //Set alpha for the custom tab views correctly
        if (tabLayout.getTabAt(1) != null && tabLayout.getTabAt(1).getCustomView() != null) {
            // The initial alphas highlight the home tab (index 1) and dim the other two, matching
            // the starting page.
            tabLayout.getTabAt(1).getCustomView().setAlpha(1);
        }
        if (tabLayout.getTabAt(0) != null && tabLayout.getTabAt(0).getCustomView() != null) {
            tabLayout.getTabAt(0).getCustomView().setAlpha(0.5f);
        }
        if (tabLayout.getTabAt(2) != null && tabLayout.getTabAt(2).getCustomView() != null) {
            tabLayout.getTabAt(2).getCustomView().setAlpha(0.5f);
        }

        // Start on the home page (index 1), matching the alphas set just above. The page listener
        // is added only afterwards, so this first jump does not call onPageSelected or touch
        // job-status refreshing.
        viewPager.setCurrentItem(1, false);
        viewPager.addOnPageChangeListener(tabChangeListener);

        //Check if we have to print something when this activity is resumed.
        velveniaFile = getIntent().getParcelableExtra("VELVENIA_FILE");
        // instantiateItem returns the fragments the pager shows, restored ones after a re-creation
        // or else the instances added in setupViewPager: index 0 is history and index 2 is the map.
        // The order there must match these casts.
        ViewPagerAdapter pagerAdapter = (ViewPagerAdapter) viewPager.getAdapter();
        pagerAdapter.startUpdate(viewPager);
        showPrinterMapFragment = (ShowPrinterMapFragment) pagerAdapter.instantiateItem(viewPager, 2);
        printJobHistoryFragment = (PrintJobHistoryFragment) pagerAdapter.instantiateItem(viewPager, 0);
        pagerAdapter.finishUpdate(viewPager);

        //Check to see if the user has enabled the printer service on their phone.
        checkForPrintService();
        //Handle the back button correctly for the newer API.
        final OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // A receipt opened from history takes the back press first. Only when none is open
                // does back finish the activity.
                if (PrintJobHistoryFragment.isReceiptOpen) {
                    //If a receipt is open when user presses back, send
                    //it back to the print job history.
                    dismissHistoryFragment();
                    // Closing the receipt returns to the history page, so status refreshing
                    // resumes there.
                    printJobHistoryFragment.startRefreshingJobStatus();
                } else {
                    finish();
                }
            }
        };
        //Now that the back callback has been created, add it to the parent on back pressed dispatcher
        this.getOnBackPressedDispatcher().addCallback(callback);

    }

    /**
     * Keeps the app bar from being dragged by giving it
     * a behaviour whose drag callback refuses dragging.
     */
    private void disableAppBarLayoutScroll() {
        // The cast assumes the app bar sits directly inside a CoordinatorLayout. If the view has
        // no layout params yet, it is left unchanged.
        if (appBarLayout.getLayoutParams() != null) {
            CoordinatorLayout.LayoutParams layoutParams =
                    (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            AppBarLayout.Behavior appBarLayoutBehaviour = new AppBarLayout.Behavior();
            // Refusing every drag keeps the app bar fixed, while the behaviour still handles
            // scrolling driven by content.
            appBarLayoutBehaviour.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(AppBarLayout appBarLayout) {
                    return false;
                }
            });
            layoutParams.setBehavior(appBarLayoutBehaviour);
        }
    }

    /**
     * Checks if the user has the VelveniaPrintService enabled on their phone.
     */
    private void checkForPrintService() {
        StringBuilder actualDisabledServices;
        String ds = Settings.Secure.getString(getContentResolver(), "disabled_print_services");
        // The leading space means a null setting becomes " null" rather than throwing. The check
        // is a plain substring match against the whole disabled-services string.
        actualDisabledServices = new StringBuilder(" " + ds);
        //Check for velvenia printer
        if (actualDisabledServices.toString().contains("VelveniaPrintService")) {
            //velvenia Printer not enabled yet
            VelveniaDialog d = new VelveniaDialog();
            d.setText(getString(R.string.enable_printerservice_title), getString(R.string.enable_printerservice_message));
            d.showCancel(true);
            d.setTextOK(getString(R.string.enable_printerservice_ok));
            d.setTextCancel(getString(R.string.enable_printerservice_cancel));
            try {
                // If the fragment manager refuses to show the dialog, the tag is never recorded. A
                // later onDialogDone then goes to the history-fragment branch instead.
                d.show(getSupportFragmentManager(), DIALOG_TAG_PRINTER_SERVICE);
                mainActivityActiveDialog = DIALOG_TAG_PRINTER_SERVICE;
            } catch (IllegalStateException ignore) {
                //Ignore.
            }
        }
    }

    /**
     * Checks to see if this is the first time the user has used the application.
     */
    private void checkFirstTimeStartup() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        // A missing preference reads as false, so the tutorial is launched only on the first start
        // after the flag is written.
        boolean firstStart = prefs.getBoolean(getString(R.string.pref_previously_started), false);
        if (!firstStart) {

            //Save the state for next time.
            SharedPreferences.Editor e = prefs.edit();
            e.putBoolean(getString(R.string.pref_previously_started), Boolean.TRUE);
            e.apply();

            //Launch Tutorial Activity.
            isServiceUnbindingEnabled = false;
            Intent myIntent = new Intent(MainActivity.this, TutorialActivity.class);
            MainActivity.this.startActivity(myIntent);
        }
    }

    /**
     * Listener used when changing tabs at the bottom of the main activity.
     */
    private final TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            viewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Reselecting the current tab while a receipt is open acts as a back press and closes
            // the receipt.
            if (PrintJobHistoryFragment.isReceiptOpen) {
                MainActivity.this.onBackPressed();
            }
        }
    };

    /**
     * Creates the icons to be drawn in the tabs at the bottom of the main activity.
     */
    private void setupTabIcons() {
        /* Create and style custom view for History Tab */
        TextView tabOne = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        // Tab order here must match the adapter order: history, home, then find printers.
        tabOne.setText(getString(R.string.tab_history));
        tabOne.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_document_multiple_history_48dp, 0, 0);
        if (tabLayout.getTabAt(0) != null) {
            tabLayout.getTabAt(0).setCustomView(tabOne);
        }

        /* Create and style custom view for Home Tab */
        TextView tabTwo = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabTwo.setText(R.string.tab_home);
        tabTwo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_home_white_48dp, 0, 0);
        if (tabLayout.getTabAt(1) != null) {
            tabLayout.getTabAt(1).setCustomView(tabTwo);
        }

        /* Create and style custom view for Printer Map Tab */
        TextView tabThree = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabThree.setText(getString(R.string.tab_find_printers));
        tabThree.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_location_on_white_48dp, 0, 0);
        if (tabLayout.getTabAt(2) != null) {
            tabLayout.getTabAt(2).setCustomView(tabThree);
        }

    }

    /**
     * Updates the tab highlighting, paging and job status
     * refreshing when another page is selected.
     */
    private final ViewPager.OnPageChangeListener tabChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    // Paging is switched off only on the map page (case 2). Pages 0 and 1 switch
                    // it back on.
                    viewPager.setPagingEnabled(true);
                    if (isMapInitialized) {
                        isMapInitialized = false;
                    }
                    TabLayout.Tab tab0 = tabLayout.getTabAt(position);
                    TabLayout.Tab tab10 = tabLayout.getTabAt(1);
                    TabLayout.Tab tab20 = tabLayout.getTabAt(2);
                    if (tab0 != null && tab0.getCustomView() != null) {
                        tab0.getCustomView().setAlpha(1);
                    }
                    if (tab10 != null && tab10.getCustomView() != null) {
                        tab10.getCustomView().setAlpha(0.5f);
                    }
                    if (tab20 != null && tab20.getCustomView() != null) {
                        tab20.getCustomView().setAlpha(0.5f);
                    }

                    // Job statuses are refreshed only while the history page is selected. Pages 1
                    // and 2 stop the refreshing.
                    printJobHistoryFragment.startRefreshingJobStatus();
                    break;
                case 1:
                    viewPager.setPagingEnabled(true);
                    if (isMapInitialized) {
                        isMapInitialized = false;
                    }
                    TabLayout.Tab tab1 = tabLayout.getTabAt(position);
                    TabLayout.Tab tab01 = tabLayout.getTabAt(0);
                    TabLayout.Tab tab21 = tabLayout.getTabAt(2);
                    if (tab1 != null && tab1.getCustomView() != null) {
                        tab1.getCustomView().setAlpha(1);
                    }
                    if (tab01 != null && tab01.getCustomView() != null) {
                        tab01.getCustomView().setAlpha(0.5f);
                    }
                    if (tab21 != null && tab21.getCustomView() != null) {
                        tab21.getCustomView().setAlpha(0.5f);
                    }

                    // Leaving the history page with a receipt still open closes it through the
                    // back callback before refreshing stops.
                    if (PrintJobHistoryFragment.isReceiptOpen) {
                        MainActivity.this.onBackPressed();
                    }
                    printJobHistoryFragment.stopRefreshingJobStatus();
                    break;
                case 2:
                    viewPager.setPagingEnabled(false);
                    TabLayout.Tab tab2 = tabLayout.getTabAt(position);
                    TabLayout.Tab tab12 = tabLayout.getTabAt(1);
                    TabLayout.Tab tab02 = tabLayout.getTabAt(0);
                    if (tab2 != null && tab2.getCustomView() != null) {
                        tab2.getCustomView().setAlpha(1);
                    }
                    if (tab12 != null && tab12.getCustomView() != null) {
                        tab12.getCustomView().setAlpha(0.5f);
                    }
                    if (tab02 != null && tab02.getCustomView() != null) {
                        tab02.getCustomView().setAlpha(0.5f);
                    }

                    if (PrintJobHistoryFragment.isReceiptOpen) {
                        MainActivity.this.onBackPressed();
                    }
                    printJobHistoryFragment.stopRefreshingJobStatus();
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };
    /**
     * Adds the history, home and printer map fragments to the view pager.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new PrintJobHistoryFragment(), "HISTORY");
        adapter.addFragment(new TutorialBriefFragment(), "HOME");
        //Initialize the map fragment
        ShowPrinterMapFragment showPrinterMapFragment = new ShowPrinterMapFragment();
        // The map fragment's argument bundle is also kept in mapBundle, so this activity holds the
        // same Bundle object passed to the fragment.
        mapBundle = new Bundle();
        showPrinterMapFragment.setArguments(mapBundle);
        adapter.addFragment(showPrinterMapFragment, "FIND_PRINTERS");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onDialogDone(boolean positiveButton) {
        // This tag is only ever assigned from the DIALOG_TAG_PRINTER_SERVICE constant and is reset
        // to "" once handled. Every other dialog result therefore falls through to the history
        // fragment's own active-dialog id.
        if (mainActivityActiveDialog == DIALOG_TAG_PRINTER_SERVICE) {
            //Velvenia Printer info
            mainActivityActiveDialog = "";
            if (positiveButton) {
                //show settings
                startActivity(new Intent(Settings.ACTION_PRINT_SETTINGS));
            }
        } else {
            //All other dialogs
            switch (printJobHistoryFragment.getActiveDialog()) {
                // Dialog ids 1 and 2 are matched against the history fragment's active dialog, not
                // against mainActivityActiveDialog.
                case DIALOG_CONFIRM_CLEAR:
                    if (positiveButton) {
                        //Clear the history listview

                        //For each transaction processed, delete it from the memory manager
                        for (DatabasePrintJob job : printJobHistoryFragment.printJobs) {
                            if (job.isProcessed()) {
                                MemoryManager.getInstance().deletePrintJob(job.getTransaction().getTransactionId());
                            }
                        }
                        printJobHistoryFragment.reloadListView();
                        // The delete button is enabled again whichever way either history dialog
                        // is answered.
                        printJobHistoryFragment.deleteButton.setEnabled(true);
                    } else {
                        //Don't clear history
                        printJobHistoryFragment.deleteButton.setEnabled(true);
                    }
                    break;
                case DIALOG_NOTHING_TO_CLEAR:
                    //Nothing to clear
                    printJobHistoryFragment.deleteButton.setEnabled(true);
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked. A null data intent ends in startPrintJobActivity, so
        // nothing starts.
        if (requestCode == CODE_PRINTER_SELECTION_ACTIVITY) {
            startPrintJobActivity(data);
        }
    }

    /**
     * A VelveniaFile has been placed in {@link #velveniaFile},
     * so we now try to start printing.
     */
    private void startPrinterSelectionActivity() {

        Intent intent = new Intent(this, PrinterSelectionActivity.class);

        //Pass on the print job info if we have it.
        if ((getIntent().getExtras() != null) && (getIntent().getExtras().getParcelable("TAG_PRINT_JOB_INFO") != null)) {
            intent.putExtras(getIntent().getExtras());
        }

        intent.putExtra("VELVENIA_FILE", velveniaFile);
        startActivityForResult(intent, CODE_PRINTER_SELECTION_ACTIVITY);
        // A zero animation pair removes the transition between the activities.
        overridePendingTransition(0,0);
    }

    private void startPrintJobActivity(Intent data) {
        //First check if we have all our data!
        if (data == null) {
            return;
        }
        //Start next Activity!
        Intent intent = new Intent(this, PrintJobActivity.class);
        // Everything the printer selection returned is passed unchanged to the print job activity.
        intent.putExtras(data.getExtras());
        startActivity(intent);
        overridePendingTransition(0,0);
    }

    /**
     * Launches the tutorial.
     *
     * @param v View that is calling this action
     */
    public void launchTutorial(View v) {
        // Same as first startup: the pause caused by opening the tutorial does not unbind the
        // service.
        isServiceUnbindingEnabled = false;
        Intent myIntent = new Intent(MainActivity.this, TutorialActivity.class);
        MainActivity.this.startActivity(myIntent);
    }

    public void receiptActionButtonTapped(View view) {
        ShowReceiptFragment fragment = (ShowReceiptFragment) this.getSupportFragmentManager().findFragmentByTag("ShowReceiptFragment");
        if (fragment != null) {
            fragment.receiptActionButtonTapped();
        }
    }

    private int getPagesToPrintFromDocument(VelveniaDocument doc) {
        // Page range is inclusive. For example, start 3, stop 5 and 2 copies give (5 - 3 + 1) * 2
        // = 6 pages.
        return (doc.getPageRangeStop() - doc.getPageRangeStart() + 1) * doc.getNumberOfCopies();
    }

    /**
     * Opens the receipt of a print job from the history.
     * @param index the index of the list view of the print job history fragment
     */
    public void showPrintJobDetails(int index) {
        //We need to load up the receipt details.
        if (printJobHistoryFragment != null) {
            Bundle args = new Bundle();

            // Only printJobs is bounds-checked. jobStatusListActions is read with the same index,
            // so it must be at least as long as printJobs.
            if (index < printJobHistoryFragment.printJobs.size()) {
                DatabasePrintJob printTransaction = printJobHistoryFragment.printJobs.get(index);

                printTransaction.getTransaction().setPagesToPrint(getPagesToPrintFromDocument(printTransaction.getDocument()));
                args.putParcelable("velveniaReceiptData", VelveniaReceiptData.createReceipt(printTransaction.getTransaction(), printTransaction.getPrinterData()));
                boolean reloadList = false;
                // Finished jobs (done, ordered, delivered) use mode 5, and error or deleted jobs
                // use mode 2. Jobs still live also carry the GCP id and transaction id and reload
                // the list: queued uses mode 4, pending release uses 6, and held, unknown,
                // submitted and any other status use 3.
                switch (printJobHistoryFragment.jobStatusListActions[index]) {
                    case JOB_STATUS_DONE:
                    case JOB_STATUS_ORDERED:
                    case JOB_STATUS_DELIVERED_TO_THIRD_PARTY:
                        args.putInt("actionMode", ShowReceiptFragment.ACTION_BUTTON_MODE_REVIEW_AND_SAVE);
                        break;
                    case JOB_STATUS_ERROR:
                    case JOB_STATUS_DELETED:
                        args.putInt("actionMode", ShowReceiptFragment.ACTION_BUTTON_MODE_HELP);
                        break;
                    case JOB_STATUS_HELD:
                        args.putString("jobGCPId", printJobHistoryFragment.printJobs.get(index).getGCPID());
                        args.putString("jobTransactionId", printJobHistoryFragment.printJobs.get(index).getTransaction().getTransactionId());
                        args.putInt("actionMode", ShowReceiptFragment.ACTION_BUTTON_MODE_IN_PROGRESS);
                        reloadList = true;
                        break;
                    case JOB_STATUS_PENDING_RELEASE:
                        args.putString("jobGCPId", printJobHistoryFragment.printJobs.get(index).getGCPID());
                        args.putString("jobTransactionId", printJobHistoryFragment.printJobs.get(index).getTransaction().getTransactionId());
                        args.putInt("actionMode", ShowReceiptFragment.ACTION_BUTTON_MODE_PENDING_RELEASE);
                        reloadList = true;
                        break;
                    case JOB_STATUS_QUEUED:
                        args.putString("jobGCPId", printJobHistoryFragment.printJobs.get(index).getGCPID());
                        args.putString("jobTransactionId", printJobHistoryFragment.printJobs.get(index).getTransaction().getTransactionId());
                        args.putInt("actionMode", ShowReceiptFragment.ACTION_BUTTON_MODE_QUEUED);
                        reloadList = true;
                        break;
                    case JOB_STATUS_UNKNOWN:
                        args.putString("jobGCPId", printJobHistoryFragment.printJobs.get(index).getGCPID());
                        args.putString("jobTransactionId", printJobHistoryFragment.printJobs.get(index).getTransaction().getTransactionId());
                        args.putInt("actionMode", ShowReceiptFragment.ACTION_BUTTON_MODE_IN_PROGRESS);
                        reloadList = true;
                        break;
                    case JOB_STATUS_SUBMITTED:
                        args.putString("jobGCPId", printJobHistoryFragment.printJobs.get(index).getGCPID());
                        args.putString("jobTransactionId", printJobHistoryFragment.printJobs.get(index).getTransaction().getTransactionId());
                        args.putInt("actionMode", ShowReceiptFragment.ACTION_BUTTON_MODE_IN_PROGRESS);
                        reloadList = true;
                        break;
                    default:
                        args.putString("jobGCPId", printJobHistoryFragment.printJobs.get(index).getGCPID());
                        args.putString("jobTransactionId", printJobHistoryFragment.printJobs.get(index).getTransaction().getTransactionId());
                        args.putInt("actionMode", ShowReceiptFragment.ACTION_BUTTON_MODE_IN_PROGRESS);
                        reloadList = true;
                        break;
                }


                ShowReceiptFragment fragment = new ShowReceiptFragment();
                fragment.setArguments(args);
                // The "ShowReceiptFragment" tag is what receiptActionButtonTapped and
                // dismissHistoryFragment look up, so it must stay the same in all three places.
                // The receipt is added over the history container and placed on the back stack.
                this.getSupportFragmentManager().beginTransaction().addToBackStack("ShowReceiptFragment").
                        setCustomAnimations(R.animator.slide_in_bottom, R.animator.slide_out_bottom).add(R.id.print_job_history_fragment, fragment, "ShowReceiptFragment").commit();
                viewPager.setPagingEnabled(true);

                if (reloadList) {
                    // The list is rebuilt with a new adapter. The click listener is attached again
                    // so taps still reach jobItemClicked.
                    printJobHistoryFragment.printJobListItems = printJobHistoryFragment.loadPrintJobs();
                    JobListAdapter arrayAdapter = new JobListAdapter(this, printJobHistoryFragment.printJobListItems);
                    printJobHistoryFragment.jobHistoryListView.setAdapter(arrayAdapter);
                    printJobHistoryFragment.jobHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int index, long rowId) {
                            printJobHistoryFragment.jobItemClicked(index);
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // velveniaFile is read from the launch intent only once, in onCreate. Clearing it after
        // starting printer selection keeps later resumes from starting selection again.
        if (velveniaFile != null) {
            //Start printing the received file.
            startPrinterSelectionActivity();
            velveniaFile = null;
        }

        //onResume can be called in many different circumstances
        //Only (re-)bind to our service if needed!!
        if (!boundToService) {
            Intent networkService = new Intent(this, NetworkManager.class);
            bindService(networkService, networkServiceConnection, Context.BIND_AUTO_CREATE);
        }

    }

    @Override
    protected void onPause() {
        // This is a one-shot skip. Code that starts another activity sets the flag false, so the
        // service stays bound during that pause, and the flag is then reset to true for the next
        // pause.
        if (!isServiceUnbindingEnabled) {
            isServiceUnbindingEnabled = true;
        } else {
            //Normal behaviour --> unbind from our service
            if (boundToService) {
                unbindService(networkServiceConnection);
                boundToService = false;
            }
        }

        super.onPause();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //Cleanup
        if (boundToService) {
            unbindService(networkServiceConnection);
        }
    }

    private void dismissHistoryFragment() {
        final androidx.fragment.app.Fragment fragment = this.
                getSupportFragmentManager().findFragmentByTag("ShowReceiptFragment");
        // The flag is cleared before the lookup, so back handling stops treating a receipt as open
        // even when no receipt fragment is found.
        PrintJobHistoryFragment.isReceiptOpen = false;
        if (fragment != null && fragment instanceof ShowReceiptFragment) {
            this.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_bottom,
                    R.animator.slide_out_bottom).remove(fragment).commit();
            final androidx.appcompat.app.ActionBar actionBar = this.getSupportActionBar();
            if (actionBar != null) {
                //Get rid of back arrow.
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
            //Reenable paging in viewpager
            viewPager.setPagingEnabled(true);
            PrintJobHistoryFragment.isReceiptOpen = false;
            // Unbinding on pause is restored after a receipt is dismissed.
            isServiceUnbindingEnabled = true;
        }
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar up arrow behaves exactly like the back button.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key is consumed and does nothing here.
        if ((keyCode == KeyEvent.KEYCODE_MENU)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void removeFragmentByTag(String tag) {
        Fragment fragment = this
                .getSupportFragmentManager().findFragmentByTag(tag);
        // commitAllowingStateLoss lets the removal go ahead even after the activity state has been
        // saved.
        this.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    /**
     * Adapts the individual fragments into a view that can be used in the {@link #viewPager}.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);

        }

        @Override
        public int getCount() {
            // The page count follows addFragment calls, which is three after setupViewPager.
            return mFragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

}
