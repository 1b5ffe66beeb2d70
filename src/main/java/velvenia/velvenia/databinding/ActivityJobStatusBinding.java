/*
 * Typed view holder for the job-status layout: a LinearLayout root holding a container, an
 * included gray button bar, a label, a progress bar and a status text. inflate creates the views
 * and then calls bind. bind looks up each required child by id in a fixed order and stops at the
 * first one missing. The included bar is wrapped in its own GrayButtonsBarBinding instead of being
 * kept as a plain view.
 */
package velvenia.velvenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import velvenia.velvenia.R;

public final class ActivityJobStatusBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout jobStatusContainer;

  /**
   * Nested binding for the included bar layout, built by GrayButtonsBarBinding.bind inside this
   * class's bind.
   */
  @NonNull
  public final GrayButtonsBarBinding jobStatusGreyBar;

  @NonNull
  public final TextView jobStatusLabel;

  @NonNull
  public final ProgressBar jobStatusProgressBar;

  @NonNull
  public final TextView jobStatusText;

  private ActivityJobStatusBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout jobStatusContainer, @NonNull GrayButtonsBarBinding jobStatusGreyBar,
      @NonNull TextView jobStatusLabel, @NonNull ProgressBar jobStatusProgressBar,
      @NonNull TextView jobStatusText) {
    this.rootView = rootView;
    this.jobStatusContainer = jobStatusContainer;
    this.jobStatusGreyBar = jobStatusGreyBar;
    this.jobStatusLabel = jobStatusLabel;
    this.jobStatusProgressBar = jobStatusProgressBar;
    this.jobStatusText = jobStatusText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityJobStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityJobStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added by hand, not by the inflater, so bind gets the layout root even when a
    // parent is given.
    View root = inflater.inflate(R.layout.activity_job_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityJobStatusBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // id is set before each lookup, so after any break it holds the id of the view that was not
    // found.
    missingId: {
      id = R.id.job_status_container;
      RelativeLayout jobStatusContainer = ViewBindings.findChildViewById(rootView, id);
      if (jobStatusContainer == null) {
        break missingId;
      }

      id = R.id.job_status_grey_bar;
      View jobStatusGreyBar = ViewBindings.findChildViewById(rootView, id);
      if (jobStatusGreyBar == null) {
        break missingId;
      }
      // Binding the included view checks that view's own required children as well, and may throw
      // on its own.
      GrayButtonsBarBinding binding_jobStatusGreyBar = GrayButtonsBarBinding.bind(jobStatusGreyBar);

      id = R.id.job_status_label;
      TextView jobStatusLabel = ViewBindings.findChildViewById(rootView, id);
      if (jobStatusLabel == null) {
        break missingId;
      }

      id = R.id.job_status_progress_bar;
      ProgressBar jobStatusProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (jobStatusProgressBar == null) {
        break missingId;
      }

      id = R.id.job_status_text;
      TextView jobStatusText = ViewBindings.findChildViewById(rootView, id);
      if (jobStatusText == null) {
        break missingId;
      }

      // All five children were found; the root is cast to LinearLayout, the root type of this
      // layout.
      return new ActivityJobStatusBinding((LinearLayout) rootView, jobStatusContainer,
          binding_jobStatusGreyBar, jobStatusLabel, jobStatusProgressBar, jobStatusText);
    }
    // getResourceName turns the numeric id into its full resource name, so the message names the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
