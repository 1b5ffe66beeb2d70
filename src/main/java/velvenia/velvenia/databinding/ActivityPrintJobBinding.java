/*
 * Binds the views of the activity_print_job layout to typed fields so callers can reach them
 * without their own lookups. inflate builds the view tree from the layout, attaches it to a parent
 * on request, and hands the root to bind; bind can also be called directly on a tree that already
 * exists. bind looks up eighteen ids below the root in a fixed order and builds the binding only
 * when every one is found; otherwise it throws, naming the first missing id. The grey bar is
 * wrapped in its own GrayButtonsBarBinding, so its inner views are reached through that nested
 * binding.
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
 * Immutable holder: every field is final and is set once by the private constructor, which only
 * bind calls.
 */
public final class ActivityPrintJobBinding implements ViewBinding {
  /**
   * The view given to bind, kept private and exposed through getRoot as a RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout printJobBottomBarLayout;

  @NonNull
  public final LinearLayout printJobBottomBarProgressLayout;

  @NonNull
  public final CardView printJobCardViewOptions;

  @NonNull
  public final CardView printJobCardViewPrinterSelection;

  @NonNull
  public final FrameLayout printJobContainer;

  /**
   * Holds a nested binding rather than a View: bind passes the view found under print_job_grey_bar
   * to GrayButtonsBarBinding.bind and stores the result here.
   */
  @NonNull
  public final GrayButtonsBarBinding printJobGreyBar;

  @NonNull
  public final LinearLayout printJobPrinterGroup;

  @NonNull
  public final ProgressBar printJobProgressBar;

  @NonNull
  public final TextView printJobProgressDescription;

  @NonNull
  public final TextView printJobProgressPercent;

  @NonNull
  public final TextView printJobSelectPrinterName;

  @NonNull
  public final ProgressBar printJobSelectPrinterProgress;

  @NonNull
  public final TextView printJobSelectPrinterText;

  @NonNull
  public final TextView printJobSettingsTotalPagesText;

  @NonNull
  public final TextView printJobSettingsTotalPagesValue;

  @NonNull
  public final TextView printJobSettingsTotalPrice;

  @NonNull
  public final TextView printJobSettingsTotalPriceCurrency;

  @NonNull
  public final LinearLayout printJobTotalPriceGroup;

  private ActivityPrintJobBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout printJobBottomBarLayout,
      @NonNull LinearLayout printJobBottomBarProgressLayout,
      @NonNull CardView printJobCardViewOptions, @NonNull CardView printJobCardViewPrinterSelection,
      @NonNull FrameLayout printJobContainer, @NonNull GrayButtonsBarBinding printJobGreyBar,
      @NonNull LinearLayout printJobPrinterGroup, @NonNull ProgressBar printJobProgressBar,
      @NonNull TextView printJobProgressDescription, @NonNull TextView printJobProgressPercent,
      @NonNull TextView printJobSelectPrinterName,
      @NonNull ProgressBar printJobSelectPrinterProgress,
      @NonNull TextView printJobSelectPrinterText,
      @NonNull TextView printJobSettingsTotalPagesText,
      @NonNull TextView printJobSettingsTotalPagesValue,
      @NonNull TextView printJobSettingsTotalPrice,
      @NonNull TextView printJobSettingsTotalPriceCurrency,
      @NonNull LinearLayout printJobTotalPriceGroup) {
    this.rootView = rootView;
    this.printJobBottomBarLayout = printJobBottomBarLayout;
    this.printJobBottomBarProgressLayout = printJobBottomBarProgressLayout;
    this.printJobCardViewOptions = printJobCardViewOptions;
    this.printJobCardViewPrinterSelection = printJobCardViewPrinterSelection;
    this.printJobContainer = printJobContainer;
    this.printJobGreyBar = printJobGreyBar;
    this.printJobPrinterGroup = printJobPrinterGroup;
    this.printJobProgressBar = printJobProgressBar;
    this.printJobProgressDescription = printJobProgressDescription;
    this.printJobProgressPercent = printJobProgressPercent;
    this.printJobSelectPrinterName = printJobSelectPrinterName;
    this.printJobSelectPrinterProgress = printJobSelectPrinterProgress;
    this.printJobSelectPrinterText = printJobSelectPrinterText;
    this.printJobSettingsTotalPagesText = printJobSettingsTotalPagesText;
    this.printJobSettingsTotalPagesValue = printJobSettingsTotalPagesValue;
    this.printJobSettingsTotalPrice = printJobSettingsTotalPrice;
    this.printJobSettingsTotalPriceCurrency = printJobSettingsTotalPriceCurrency;
    this.printJobTotalPriceGroup = printJobTotalPriceGroup;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same object bind received, cast to RelativeLayout, so it is the top of this
    // layout's tree.
    return rootView;
  }

  @NonNull
  public static ActivityPrintJobBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the layout's root gets no layout params from a
    // parent and the caller must place the view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrintJobBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets LayoutParams suited to it; false keeps the
    // inflater from attaching the view, so attachment happens only in the branch below.
    View root = inflater.inflate(R.layout.activity_print_job, parent, false);
    // A true flag needs a non-null parent, since addView is called on it; the view is added before
    // bind runs, so bind sees the same tree either way.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrintJobBinding bind(@NonNull View rootView) {
    // Set before each search, so after a break it still names the view that was not found.
    int id;
    // Labeled block: a break from any null check jumps past the return to the error path below,
    // leaving the success path a single exit.
    missingId: {
      id = R.id.print_job_bottom_bar_layout;
      // ViewBindings.findChildViewById searches the views below rootView; the result is typed by
      // the variable, so a view of another class under this id fails with ClassCastException.
      LinearLayout printJobBottomBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (printJobBottomBarLayout == null) {
        break missingId;
      }

      // Lookups run in field order, so when several ids are absent only the first one in this
      // order is reported.
      id = R.id.print_job_bottom_bar_progress_layout;
      LinearLayout printJobBottomBarProgressLayout = ViewBindings.findChildViewById(rootView, id);
      if (printJobBottomBarProgressLayout == null) {
        break missingId;
      }

      id = R.id.printJobCardViewOptions;
      CardView printJobCardViewOptions = ViewBindings.findChildViewById(rootView, id);
      if (printJobCardViewOptions == null) {
        break missingId;
      }

      id = R.id.printJobCardViewPrinterSelection;
      CardView printJobCardViewPrinterSelection = ViewBindings.findChildViewById(rootView, id);
      if (printJobCardViewPrinterSelection == null) {
        break missingId;
      }

      id = R.id.print_job_container;
      FrameLayout printJobContainer = ViewBindings.findChildViewById(rootView, id);
      if (printJobContainer == null) {
        break missingId;
      }

      id = R.id.print_job_grey_bar;
      // Fetched as a plain View, because only the nested binding built from it is kept.
      View printJobGreyBar = ViewBindings.findChildViewById(rootView, id);
      if (printJobGreyBar == null) {
        break missingId;
      }
      // Runs before the lookups below, so any exception from the nested bind comes before they are
      // tried.
      GrayButtonsBarBinding binding_printJobGreyBar = GrayButtonsBarBinding.bind(printJobGreyBar);

      id = R.id.printJobPrinterGroup;
      LinearLayout printJobPrinterGroup = ViewBindings.findChildViewById(rootView, id);
      if (printJobPrinterGroup == null) {
        break missingId;
      }

      id = R.id.print_job_progress_bar;
      ProgressBar printJobProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (printJobProgressBar == null) {
        break missingId;
      }

      id = R.id.printJobProgressDescription;
      TextView printJobProgressDescription = ViewBindings.findChildViewById(rootView, id);
      if (printJobProgressDescription == null) {
        break missingId;
      }

      id = R.id.printJobProgressPercent;
      TextView printJobProgressPercent = ViewBindings.findChildViewById(rootView, id);
      if (printJobProgressPercent == null) {
        break missingId;
      }

      id = R.id.print_job_select_printer_name;
      TextView printJobSelectPrinterName = ViewBindings.findChildViewById(rootView, id);
      if (printJobSelectPrinterName == null) {
        break missingId;
      }

      id = R.id.print_job_select_printer_progress;
      ProgressBar printJobSelectPrinterProgress = ViewBindings.findChildViewById(rootView, id);
      if (printJobSelectPrinterProgress == null) {
        break missingId;
      }

      id = R.id.print_job_select_printer_text;
      TextView printJobSelectPrinterText = ViewBindings.findChildViewById(rootView, id);
      if (printJobSelectPrinterText == null) {
        break missingId;
      }

      id = R.id.printJobSettingsTotalPagesText;
      TextView printJobSettingsTotalPagesText = ViewBindings.findChildViewById(rootView, id);
      if (printJobSettingsTotalPagesText == null) {
        break missingId;
      }

      id = R.id.printJobSettingsTotalPagesValue;
      TextView printJobSettingsTotalPagesValue = ViewBindings.findChildViewById(rootView, id);
      if (printJobSettingsTotalPagesValue == null) {
        break missingId;
      }

      id = R.id.printJobSettingsTotalPrice;
      TextView printJobSettingsTotalPrice = ViewBindings.findChildViewById(rootView, id);
      if (printJobSettingsTotalPrice == null) {
        break missingId;
      }

      id = R.id.printJobSettingsTotalPriceCurrency;
      TextView printJobSettingsTotalPriceCurrency = ViewBindings.findChildViewById(rootView, id);
      if (printJobSettingsTotalPriceCurrency == null) {
        break missingId;
      }

      id = R.id.print_job_total_price_group;
      LinearLayout printJobTotalPriceGroup = ViewBindings.findChildViewById(rootView, id);
      if (printJobTotalPriceGroup == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups succeeded; the root must itself be a RelativeLayout
      // or this cast throws, even though every child was found.
      return new ActivityPrintJobBinding((RelativeLayout) rootView, printJobBottomBarLayout,
          printJobBottomBarProgressLayout, printJobCardViewOptions,
          printJobCardViewPrinterSelection, printJobContainer, binding_printJobGreyBar,
          printJobPrinterGroup, printJobProgressBar, printJobProgressDescription,
          printJobProgressPercent, printJobSelectPrinterName, printJobSelectPrinterProgress,
          printJobSelectPrinterText, printJobSettingsTotalPagesText,
          printJobSettingsTotalPagesValue, printJobSettingsTotalPrice,
          printJobSettingsTotalPriceCurrency, printJobTotalPriceGroup);
    }
    // getResourceName yields the full name, e.g. "velvenia.velvenia:id/print_job_container", so the
    // message names the view rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The method either returns a complete binding or throws, so it never returns null and callers
    // need no null check on its result.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
