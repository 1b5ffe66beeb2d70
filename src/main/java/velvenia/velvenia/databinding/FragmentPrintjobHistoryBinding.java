/*
 * Binds the print job history layout: a delete button, a label, a ListView and a LinearLayout, all
 * under a RelativeLayout root. The inflate overloads feed bind, which looks up the four children
 * by id and throws, naming the first one missing. Unlike the other fields, printJobHistoryFragment
 * is not looked up: it is the root itself, so it and getRoot refer to the same view.
 */
package velvenia.velvenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import velvenia.velvenia.R;

public final class FragmentPrintjobHistoryBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final Button jobHistoryDeleteButton;

    /**
     * Held next to the ListView. Nothing in this binding changes its visibility or text, so
     * showing it or the list is left to callers.
     */
    @NonNull
    public final TextView jobHistoryEmptyLabel;

    @NonNull
    public final ListView jobHistoryListView;

    @NonNull
    public final LinearLayout listLayout;

    /**
     * The same object as rootView. bind fills it by casting the root rather than by a lookup.
     */
    @NonNull
    public final RelativeLayout printJobHistoryFragment;

    private FragmentPrintjobHistoryBinding(@NonNull RelativeLayout rootView,
            @NonNull Button jobHistoryDeleteButton, @NonNull TextView jobHistoryEmptyLabel,
            @NonNull ListView jobHistoryListView, @NonNull LinearLayout listLayout,
            @NonNull RelativeLayout printJobHistoryFragment) {
        this.rootView = rootView;
        this.jobHistoryDeleteButton = jobHistoryDeleteButton;
        this.jobHistoryEmptyLabel = jobHistoryEmptyLabel;
        this.jobHistoryListView = jobHistoryListView;
        this.listLayout = listLayout;
        this.printJobHistoryFragment = printJobHistoryFragment;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPrintjobHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPrintjobHistoryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the layout root is returned. Any attaching is done by the
        // addView below, which needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_printjob_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPrintjobHistoryBinding bind(@NonNull View rootView) {
        int id;
        // Only the four children below the root are searched for. A break leaves id holding the
        // one that failed.
        missingId: {
            id = R.id.job_history_delete_button;
            Button jobHistoryDeleteButton = ViewBindings.findChildViewById(rootView, id);
            if (jobHistoryDeleteButton == null) {
                break missingId;
            }

            id = R.id.job_history_empty_label;
            TextView jobHistoryEmptyLabel = ViewBindings.findChildViewById(rootView, id);
            if (jobHistoryEmptyLabel == null) {
                break missingId;
            }

            id = R.id.job_history_list_view;
            ListView jobHistoryListView = ViewBindings.findChildViewById(rootView, id);
            if (jobHistoryListView == null) {
                break missingId;
            }

            id = R.id.list_layout;
            LinearLayout listLayout = ViewBindings.findChildViewById(rootView, id);
            if (listLayout == null) {
                break missingId;
            }

            // The root is cast directly instead of searched for among its children, so this field
            // needs no null check and cannot trigger the missing-view exception. A root that is
            // not a RelativeLayout throws a ClassCastException here.
            RelativeLayout printJobHistoryFragment = (RelativeLayout) rootView;

            return new FragmentPrintjobHistoryBinding((RelativeLayout) rootView,
                    jobHistoryDeleteButton, jobHistoryEmptyLabel, jobHistoryListView, listLayout,
                    printJobHistoryFragment);
        }
        // Reached only on a failed lookup, so the name is always one of the four child ids, never
        // the root's.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
