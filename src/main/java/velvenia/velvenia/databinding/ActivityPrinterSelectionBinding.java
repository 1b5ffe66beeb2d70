/*
 * Gives typed access to the views of the activity_printer_selection layout. inflate creates the
 * tree, attaches it to a parent on request and passes the root to bind, which can also be used on
 * an existing tree. bind looks up thirteen ids below the root in a fixed order, stopping at the
 * first that is absent and throwing with its resource name; only when all are present does it
 * build the binding. The view under dummy_print_job_grey_bar is held through a
 * GrayButtonsBarBinding rather than as a plain View.
 */
package velvenia.velvenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import velvenia.velvenia.R;

/**
 * All fields are final and filled once by the private constructor called from bind, so a binding
 * never changes which views it points to.
 */
public final class ActivityPrinterSelectionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout dummyPrintJobBottomBarLayout;

  @NonNull
  public final LinearLayout dummyPrintJobBottomBarProgressLayout;

  @NonNull
  public final CardView dummyPrintJobCardViewOptions;

  @NonNull
  public final CardView dummyPrintJobCardViewPrinterSelection;

  @NonNull
  public final FrameLayout dummyPrintJobContainer;

  /**
   * Nested binding built in bind from the view found under dummy_print_job_grey_bar; its inner
   * views are reached through this object.
   */
  @NonNull
  public final GrayButtonsBarBinding dummyPrintJobGreyBar;

  @NonNull
  public final LinearLayout dummyPrintJobPrinterGroup;

  @NonNull
  public final ProgressBar dummyPrintJobProgressBar;

  @NonNull
  public final TextView dummyPrintJobProgressDescription;

  @NonNull
  public final TextView dummyPrintJobProgressPercent;

  @NonNull
  public final TextView dummyPrintJobSelectPrinterName;

  @NonNull
  public final ProgressBar dummyPrintJobSelectPrinterProgress;

  @NonNull
  public final TextView dummyPrintJobSelectPrinterText;

  /**
   * Private, so the only path to an instance is through bind, which has already rejected any null
   * view.
   */
  private ActivityPrinterSelectionBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout dummyPrintJobBottomBarLayout,
      @NonNull LinearLayout dummyPrintJobBottomBarProgressLayout,
      @NonNull CardView dummyPrintJobCardViewOptions,
      @NonNull CardView dummyPrintJobCardViewPrinterSelection,
      @NonNull FrameLayout dummyPrintJobContainer,
      @NonNull GrayButtonsBarBinding dummyPrintJobGreyBar,
      @NonNull LinearLayout dummyPrintJobPrinterGroup,
      @NonNull ProgressBar dummyPrintJobProgressBar,
      @NonNull TextView dummyPrintJobProgressDescription,
      @NonNull TextView dummyPrintJobProgressPercent,
      @NonNull TextView dummyPrintJobSelectPrinterName,
      @NonNull ProgressBar dummyPrintJobSelectPrinterProgress,
      @NonNull TextView dummyPrintJobSelectPrinterText) {
    this.rootView = rootView;
    this.dummyPrintJobBottomBarLayout = dummyPrintJobBottomBarLayout;
    this.dummyPrintJobBottomBarProgressLayout = dummyPrintJobBottomBarProgressLayout;
    this.dummyPrintJobCardViewOptions = dummyPrintJobCardViewOptions;
    this.dummyPrintJobCardViewPrinterSelection = dummyPrintJobCardViewPrinterSelection;
    this.dummyPrintJobContainer = dummyPrintJobContainer;
    this.dummyPrintJobGreyBar = dummyPrintJobGreyBar;
    this.dummyPrintJobPrinterGroup = dummyPrintJobPrinterGroup;
    this.dummyPrintJobProgressBar = dummyPrintJobProgressBar;
    this.dummyPrintJobProgressDescription = dummyPrintJobProgressDescription;
    this.dummyPrintJobProgressPercent = dummyPrintJobProgressPercent;
    this.dummyPrintJobSelectPrinterName = dummyPrintJobSelectPrinterName;
    this.dummyPrintJobSelectPrinterProgress = dummyPrintJobSelectPrinterProgress;
    this.dummyPrintJobSelectPrinterText = dummyPrintJobSelectPrinterText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // The same object as the View given to bind, typed as RelativeLayout.
    return rootView;
  }

  @NonNull
  public static ActivityPrinterSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the layout's root keeps no parent-derived layout params, and the view is
    // left detached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrinterSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent only for its LayoutParams; passing false keeps the inflater from
    // attaching it, so attachment happens only in the branch below.
    View root = inflater.inflate(R.layout.activity_printer_selection, parent, false);
    // addView is called on parent here, so the flag must be false whenever parent is null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrinterSelectionBinding bind(@NonNull View rootView) {
    // Updated before every lookup, so after a break it identifies exactly which view was missing.
    int id;
    // Any break leaves this block and skips the constructor call, landing on the exception below.
    missingId: {
      id = R.id.dummy_print_job_bottom_bar_layout;
      // Searches only the views below rootView; the found view is typed by the variable it is
      // assigned to.
      LinearLayout dummyPrintJobBottomBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (dummyPrintJobBottomBarLayout == null) {
        break missingId;
      }

      id = R.id.dummy_print_job_bottom_bar_progress_layout;
      LinearLayout dummyPrintJobBottomBarProgressLayout = ViewBindings.findChildViewById(rootView, id);
      if (dummyPrintJobBottomBarProgressLayout == null) {
        break missingId;
      }

      id = R.id.dummy_printJobCardViewOptions;
      CardView dummyPrintJobCardViewOptions = ViewBindings.findChildViewById(rootView, id);
      if (dummyPrintJobCardViewOptions == null) {
        break missingId;
      }

      id = R.id.dummy_printJobCardViewPrinterSelection;
      CardView dummyPrintJobCardViewPrinterSelection = ViewBindings.findChildViewById(rootView, id);
      if (dummyPrintJobCardViewPrinterSelection == null) {
        break missingId;
      }

      id = R.id.dummy_print_job_container;
      FrameLayout dummyPrintJobContainer = ViewBindings.findChildViewById(rootView, id);
      if (dummyPrintJobContainer == null) {
        break missingId;
      }

      id = R.id.dummy_print_job_grey_bar;
      // Kept as a plain View only long enough to wrap it in its nested binding on the next line.
      View dummyPrintJobGreyBar = ViewBindings.findChildViewById(rootView, id);
      if (dummyPrintJobGreyBar == null) {
        break missingId;
      }
      // Runs before the later lookups, so any exception from the nested bind appears before they
      // are tried.
      GrayButtonsBarBinding binding_dummyPrintJobGreyBar = GrayButtonsBarBinding.bind(dummyPrintJobGreyBar);

      id = R.id.dummy_printJobPrinterGroup;
      LinearLayout dummyPrintJobPrinterGroup = ViewBindings.findChildViewById(rootView, id);
      if (dummyPrintJobPrinterGroup == null) {
        break missingId;
      }

      id = R.id.dummy_print_job_progress_bar;
      ProgressBar dummyPrintJobProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (dummyPrintJobProgressBar == null) {
        break missingId;
      }

      id = R.id.dummy_printJobProgressDescription;
      TextView dummyPrintJobProgressDescription = ViewBindings.findChildViewById(rootView, id);
      if (dummyPrintJobProgressDescription == null) {
        break missingId;
      }

      id = R.id.dummy_printJobProgressPercent;
      TextView dummyPrintJobProgressPercent = ViewBindings.findChildViewById(rootView, id);
      if (dummyPrintJobProgressPercent == null) {
        break missingId;
      }

      id = R.id.dummy_print_job_select_printer_name;
      TextView dummyPrintJobSelectPrinterName = ViewBindings.findChildViewById(rootView, id);
      if (dummyPrintJobSelectPrinterName == null) {
        break missingId;
      }

      id = R.id.dummy_print_job_select_printer_progress;
      ProgressBar dummyPrintJobSelectPrinterProgress = ViewBindings.findChildViewById(rootView, id);
      if (dummyPrintJobSelectPrinterProgress == null) {
        break missingId;
      }

      id = R.id.dummy_print_job_select_printer_text;
      TextView dummyPrintJobSelectPrinterText = ViewBindings.findChildViewById(rootView, id);
      if (dummyPrintJobSelectPrinterText == null) {
        break missingId;
      }

      // Reached only after all thirteen views are found; the root must itself be a RelativeLayout
      // or this cast throws.
      return new ActivityPrinterSelectionBinding((RelativeLayout) rootView,
          dummyPrintJobBottomBarLayout, dummyPrintJobBottomBarProgressLayout,
          dummyPrintJobCardViewOptions, dummyPrintJobCardViewPrinterSelection,
          dummyPrintJobContainer, binding_dummyPrintJobGreyBar, dummyPrintJobPrinterGroup,
          dummyPrintJobProgressBar, dummyPrintJobProgressDescription, dummyPrintJobProgressPercent,
          dummyPrintJobSelectPrinterName, dummyPrintJobSelectPrinterProgress,
          dummyPrintJobSelectPrinterText);
    }
    // Resolves the id to its full resource name, e.g.
    // "velvenia.velvenia:id/dummy_print_job_container", for the message below.
    String missingId = rootView.getResources().getResourceName(id);
    // The method either returns a complete binding or throws here, so it never returns null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
