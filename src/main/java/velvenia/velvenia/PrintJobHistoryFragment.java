/*
 * Shows the stored print job history in a list and polls the server for the status of jobs that
 * are not yet processed. reloadListView loads jobs from MemoryManager into printJobs through
 * loadPrintJobs, which also fills the parallel jobStatusListActions array and builds one list item
 * per job in the same order. A Handler-driven refresher is started in onResume and stopped in
 * onPause or when a row is tapped. Each run sends the document ids of unprocessed jobs to the
 * server, matches the replies back by document id, stores final states in MemoryManager and
 * updates the row on the UI thread. The delete button counts processed jobs and shows either a
 * confirm dialog or a nothing-to-clear dialog, recording the dialog type in the static
 * activeDialog.
 */
package velvenia.velvenia;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import velvenia.velvenia.customControls.JobListAdapter;
import velvenia.velvenia.customControls.VelveniaDialog;
import velvenia.velvenia.memoryManagement.MemoryManager;
import velvenia.velvenia.model.DatabasePrintJob;
import velvenia.velvenia.model.VelveniaJobListItem;
import velvenia.velvenia.model.PrintJobStatus;
import velvenia.velvenia.network.NetworkManager;
import velvenia.velvenia.tools.ResultCallback;

/**
 * PrintJobHistoryFragment is managed by MainActivity and is showing print jobs history retrieved from MemoryManager.
 */

public class PrintJobHistoryFragment extends Fragment implements VelveniaDialog.dialogDoneListener, View.OnClickListener
{

    /**
     * Numeric status codes. loadPrintJobs maps stored status strings to them, and
     * updateStatusOfPrintJob receives them from the server. Only DONE, ERROR, DELETED and
     * DELIVERED_TO_THIRD_PARTY are persisted there; every other code is shown as pending.
     */
    public static final int JOB_STATUS_UNKNOWN = -1;
    public static final int JOB_STATUS_QUEUED = 1;
    public static final int JOB_STATUS_IN_PROGRESS = 2;
    public static final int JOB_STATUS_DONE = 3;
    public static final int JOB_STATUS_ERROR = 4;
    public static final int JOB_STATUS_SUBMITTED = 6;
    public static final int JOB_STATUS_ORDERED = 8;
    public static final int JOB_STATUS_DELETED = 9;
    public static final int JOB_STATUS_PENDING_RELEASE = 10;
    public static final int JOB_STATUS_DELIVERED_TO_THIRD_PARTY = 11;
    /**
     * Milliseconds between polls; it is also the delay before the first poll after
     * startRefreshingJobStatus.
     */
    private static final int LIST_VIEW_REFRESH_INTERVAL = 10000; //10s
    /**
     * Dialog type codes that showSimpleDialog stores in activeDialog; only DIALOG_CONFIRM_CLEAR
     * shows a Cancel button.
     */
    private static final int DIALOG_CONFIRM_CLEAR = 1;
    private static final int DIALOG_NOTHING_TO_CLEAR = 2;
    /**
     * Static, so it is shared by every instance; it stays -1 until the first dialog is shown.
     */
    private static int activeDialog = -1;
    /**
     * Set by jobItemClicked so that a second tap does not open the details twice; within this
     * class only onCreateView sets it back to false.
     */
    public static boolean isReceiptOpen = false;
    /**
     * Static and shared by all instances. It must be set through setNetworkManager before the
     * refresher first runs, because requestStatusUpdates dereferences it whenever some job is
     * unprocessed.
     */
    private static NetworkManager networkManager;
    /**
     * Set true in onCreateView so that the onResume that follows skips a second reload of the
     * list.
     */
    boolean loadFromMainScreen = false;
    /**
     * Parallel to printJobs: slot i holds the numeric status of printJobs.get(i). loadPrintJobs
     * rebuilds it, and server results overwrite single slots.
     */
    int[] jobStatusListActions;

    protected Button deleteButton;
    protected ListView jobHistoryListView;
    protected ArrayList<VelveniaJobListItem> printJobListItems;

    private View view;
    private TextView emptyLabel;

    private final Handler listRefreshHandler = new Handler();
    /**
     * Reschedules itself after each poll, so one chain keeps running every ten seconds until
     * removeCallbacks(refresher) is called.
     */
    private final Runnable refresher = new Runnable()
    {
        @Override
        public void run()
        {
            requestStatusUpdates();
            listRefreshHandler.postDelayed(this, LIST_VIEW_REFRESH_INTERVAL);
        }
    };

    /**
     * Jobs as last loaded from MemoryManager. List positions match adapter positions because the
     * items are built in this order.
     */
    List<DatabasePrintJob> printJobs = new ArrayList<>();

    public void setNetworkManager(NetworkManager networkManager) {
        PrintJobHistoryFragment.networkManager = networkManager;
    }

    /**
     * Example: with three jobs, one already processed and one with a null document id, a single id
     * is sent. The callback may run off the UI thread. A failure is only logged, and the next tick
     * tries again.
     */
    private void requestStatusUpdates()
    {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < printJobs.size(); i++)
        {
            if(!printJobs.get(i).isProcessed() ) {
                String docId = printJobs.get(i).getDocument().getDocumentId();
                if (docId != null && !docId.isEmpty()) {
                    list.add(docId);
                }
            }
        }
        if (list.size() < 1) { return; } //a) Print job list is empty; or b) All print jobs are set as processed

        networkManager.getVelveniaServer().getPrintJobStatusList(list, new ResultCallback<PrintJobStatus[]>()
        {
            @Override
            public void onSuccess(PrintJobStatus[] result)
            {
                handleStatusUpdatesResultList(result);
            }
            @Override
            public void onFailure(Exception e)
            {
                e.printStackTrace();
            }
        });
    }

    /**
     * Builds the list right away, so the first onResume does not need to reload it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.fragment_printjob_history, container, false);
        isReceiptOpen = false;
        loadFromMainScreen = true;
        initViews();
        reloadListView();
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Polling restarts on every resume, including after returning from the details screen
        // opened by jobItemClicked.
        startRefreshingJobStatus();
        // The list was already loaded in onCreateView
        if(loadFromMainScreen)
        {
            loadFromMainScreen = false;
            return;
        }
        reloadListView();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // onResume starts the refresher again.
        stopRefreshingJobStatus();
    }

    @Override
    public void onDialogDone(boolean success)
    {

    }

    /**
     * Must run before reloadListView, which uses jobHistoryListView and emptyLabel.
     */
    private void initViews()
    {
        deleteButton = view.findViewById(R.id.job_history_delete_button);
        jobHistoryListView = view.findViewById(R.id.job_history_list_view);
        emptyLabel = view.findViewById(R.id.job_history_empty_label);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.job_history_delete_button) {
            jobHistoryDeleteButtonTapped();
        }
    }

    /**
     * Marks the tapped row in the adapter, stops polling and opens the details. The position is
     * passed on as an index, which matches printJobs order. Polling resumes at the next onResume.
     */
    protected void jobItemClicked(int position)
    {
        ((JobListAdapter) jobHistoryListView.getAdapter()).setItemClicked(position);
        ((JobListAdapter) jobHistoryListView.getAdapter()).notifyDataSetChanged();
        listRefreshHandler.removeCallbacks(refresher);
        if(!isReceiptOpen)
        {
            isReceiptOpen = true;
            ((MainActivity) getActivity()).showPrintJobDetails(position);
        }
    }

    public void startRefreshingJobStatus() {
        // A refresher already scheduled is replaced, so only one chain polls.
        listRefreshHandler.removeCallbacks(refresher);
        listRefreshHandler.postDelayed(refresher, LIST_VIEW_REFRESH_INTERVAL);
    }

    public void stopRefreshingJobStatus() {
        listRefreshHandler.removeCallbacks(refresher);
    }

    public void jobHistoryDeleteButtonTapped()
    {
        confirmClearHistory();
    }

    /**
     * When detached, returns an empty list and leaves printJobs and jobStatusListActions
     * unchanged. Labels are mapped as follows: SUBMITTED, PENDING_RELEASE, QUEUED, IN_PROGRESS and
     * unknown strings show "pending"; DONE and DELIVERED_TO_THIRD_PARTY show "printed"; ERROR and
     * DELETED show "cancelled".
     */
    protected ArrayList<VelveniaJobListItem> loadPrintJobs(){
        FragmentActivity fragmentActivity = getActivity();
        ArrayList<VelveniaJobListItem> items = new ArrayList<>();
        if (fragmentActivity != null){
            MemoryManager memoryManager = MemoryManager.getInstance();
            printJobs = memoryManager.getPrintJobs();

            // Sized to the freshly loaded list; indexOf below finds each job's slot in it.
            jobStatusListActions =new int[printJobs.size()];
            for (DatabasePrintJob job : printJobs) {

                String date = job.getDateFormat(getActivity());
                String time = job.getTimeFormat(getActivity());
                String jobStatus;

                switch (job.getStatus()) {
                    case "SUBMITTED":
                        jobStatusListActions[printJobs.indexOf(job)] = JOB_STATUS_SUBMITTED;
                        jobStatus = "pending";
                        break;
                    case "ORDERED":
                        jobStatusListActions[printJobs.indexOf(job)] = JOB_STATUS_ORDERED;
                        jobStatus = "ordered";
                        break;
                    case "DONE":
                        jobStatusListActions[printJobs.indexOf(job)] = JOB_STATUS_DONE;
                        jobStatus = "printed";
                        break;
                    case "PENDING_RELEASE":
                        jobStatusListActions[printJobs.indexOf(job)] = JOB_STATUS_PENDING_RELEASE;
                        jobStatus = "pending";
                        break;
                    case "QUEUED":
                        jobStatusListActions[printJobs.indexOf(job)] = JOB_STATUS_QUEUED;
                        jobStatus = "pending";
                        break;
                    case "IN_PROGRESS":
                        jobStatusListActions[printJobs.indexOf(job)] = JOB_STATUS_IN_PROGRESS;
                        jobStatus = "pending";
                        break;
                    case "ERROR":
                        jobStatusListActions[printJobs.indexOf(job)] = JOB_STATUS_ERROR;
                        jobStatus = "cancelled";
                        break;
                    case "DELETED":
                        jobStatusListActions[printJobs.indexOf(job)] = JOB_STATUS_DELETED;
                        jobStatus = "cancelled";
                        break;
                    case "DELIVERED_TO_THIRD_PARTY":
                        jobStatusListActions[printJobs.indexOf(job)] = JOB_STATUS_DELIVERED_TO_THIRD_PARTY;
                        jobStatus = "printed";
                        break;
                    default:
                        jobStatusListActions[printJobs.indexOf(job)] = JOB_STATUS_UNKNOWN;
                        jobStatus = "pending";
                }

                // Subtitle is the date followed by the time in parentheses and a trailing space,
                // for example "date (time) ".
                VelveniaJobListItem item = new VelveniaJobListItem(getActivity(), job.getDocument().getTitle(), date + " (" + time + ") ", jobStatus);
                items.add(item);
            }


        }
        return items;
    }

    /**
     * For each returned status, updates the first job whose document id matches; a status with no
     * matching job is ignored.
     */
    private void handleStatusUpdatesResultList(PrintJobStatus[] theList) {
        for(PrintJobStatus status : theList) {
            for(DatabasePrintJob pj : printJobs) {
                String docId = pj.getDocument().getDocumentId();
                if(docId != null && docId.equals(status.getDocumentId())) {
                    updateStatusOfPrintJob(status.getStatus(), pj);
                    break;
                }
            }
        }
    }

    /**
     * Writes the new code into the parallel array first. A final state is then persisted by
     * transaction id under its string name and the row relabeled, while any other code only
     * relabels the row as pending.
     */
    private void updateStatusOfPrintJob(int theStatus, DatabasePrintJob theJob) {
        int selectedIndex = printJobs.indexOf(theJob);
        jobStatusListActions[selectedIndex] = theStatus;

        MemoryManager memoryManager = MemoryManager.getInstance();

        String transactionId = theJob.getTransaction().getTransactionId();

        switch (theStatus) {
            case JOB_STATUS_DONE:
                memoryManager.updatePrintJob(transactionId, true, true, "DONE");
                updateJobStatus(selectedIndex, "printed");
                break;
            case JOB_STATUS_ERROR:
                memoryManager.updatePrintJob(transactionId, true, true, "ERROR");
                updateJobStatus(selectedIndex, "cancelled");
                break;
            case JOB_STATUS_DELETED:
                memoryManager.updatePrintJob(transactionId, true, true, "DELETED");
                memoryManager.updatePrintJob(transactionId, true, true, "DELETED");
                updateJobStatus(selectedIndex, "cancelled");
                break;
            case JOB_STATUS_DELIVERED_TO_THIRD_PARTY:
                memoryManager.updatePrintJob(transactionId, true, true, "DELIVERED_TO_THIRD_PARTY");
                updateJobStatus(selectedIndex, "printed");
                break;
            default:
                updateJobStatus(selectedIndex, "pending");
        }
    }

    private void updateJobStatus(int listPosition, String status)
    {
        // Runs on the UI thread because the network callback may not. A reply that arrives after
        // the fragment was detached only updates the stored job.
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(() -> {
            ((JobListAdapter) jobHistoryListView.getAdapter()).setItemStatus(listPosition, status);
            ((JobListAdapter) jobHistoryListView.getAdapter()).notifyDataSetChanged();
        });
    }

    /**
     * Counts processed jobs in printJobs as last loaded. Example: with two processed jobs the
     * message reads "<part 1> (2 <part 2>). <part 3>".
     */
    private void confirmClearHistory()
    {
        int processedJobs = 0;
        for (DatabasePrintJob job : printJobs) {
            if (job.isProcessed()) processedJobs++;
        }
        if (processedJobs > 0) {
            String clearHistoryMessage = getString(R.string.confirm_clear_history_1) + " (" + processedJobs + " " + getString(R.string.confirm_clear_history_2) + "). " + getString(R.string.confirm_clear_history_3);
            showSimpleDialog(DIALOG_CONFIRM_CLEAR, getString(R.string.clear_job_history), clearHistoryMessage);
        } else {
            showSimpleDialog(DIALOG_NOTHING_TO_CLEAR, getString(R.string.nothing_to_clear_title), getString(R.string.nothing_to_clear));
        }
    }

    /**
     * The delete button is disabled before the dialog shows. An IllegalStateException from show is
     * swallowed, and activeDialog is recorded even then.
     */
    private void showSimpleDialog(int dialogType, String dialogTitle, String dialogMessage)
    {
        deleteButton.setEnabled(false);
        VelveniaDialog diag = new VelveniaDialog();
        diag.setText(dialogTitle, dialogMessage);
        diag.showCancel(dialogType == DIALOG_CONFIRM_CLEAR); //show Cancel button if we ask user to do some action, else - show only Ok button
        try {
            diag.show(getActivity().getSupportFragmentManager(), "Diag");
        } catch (IllegalStateException e) {}
        activeDialog = dialogType;
    }

    /**
     * Replaces the adapter on each call, so the clicked-row state of the previous adapter does not
     * carry over. The empty label follows printJobs, which keeps its old contents when
     * loadPrintJobs runs detached.
     */
    public void reloadListView()
    {

        printJobListItems = loadPrintJobs();
        JobListAdapter adapter = new JobListAdapter(getActivity(), printJobListItems);
        jobHistoryListView.setAdapter(adapter);

        jobHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                    jobItemClicked(position);
                }
            });

        jobHistoryListView.setLongClickable(true);
        jobHistoryListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parentView, View v, int pos, long arg3) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        if (printJobs.size() == 0) {
            emptyLabel.setVisibility(View.VISIBLE);
        } else {
            emptyLabel.setVisibility(View.GONE);
        }
    }

    public int getActiveDialog()
    {
        return activeDialog;
    }
}
