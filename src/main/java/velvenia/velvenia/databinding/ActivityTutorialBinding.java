/*
 * Binds the activity_tutorial layout's five views, a ViewPager, a ViewPagerIndicator, a
 * ProgressBar, a Button and a TextView, to typed fields. inflate builds the tree and passes its
 * root to bind, which finds the five views below it in order and throws, naming the first one
 * absent. Only a binding with all five views present is ever returned.
 */
package velvenia.velvenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.github.vivchar.viewpagerindicator.ViewPagerIndicator;

import velvenia.velvenia.R;

public final class ActivityTutorialBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ViewPager pager;

  /**
   * The view under tutorial_page_indicator must be a ViewPagerIndicator, or the assignment in bind
   * fails.
   */
  @NonNull
  public final ViewPagerIndicator tutorialPageIndicator;

  @NonNull
  public final ProgressBar tutorialProgressBar;

  @NonNull
  public final Button tutorialSkipIntroButton;

  @NonNull
  public final TextView tutorialTextView;

  /**
   * Private; instances come only from bind once all five views are found.
   */
  private ActivityTutorialBinding(@NonNull RelativeLayout rootView, @NonNull ViewPager pager,
      @NonNull ViewPagerIndicator tutorialPageIndicator,
      @NonNull ProgressBar tutorialProgressBar, @NonNull Button tutorialSkipIntroButton,
      @NonNull TextView tutorialTextView) {
    this.rootView = rootView;
    this.pager = pager;
    this.tutorialPageIndicator = tutorialPageIndicator;
    this.tutorialProgressBar = tutorialProgressBar;
    this.tutorialSkipIntroButton = tutorialSkipIntroButton;
    this.tutorialTextView = tutorialTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTutorialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent for its layout params but not attached; the branch below attaches it
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_tutorial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTutorialBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, after a break, it holds the id of the view that was not
    // found.
    int id;
    missingId: {
      id = R.id.pager;
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      // The search covers only views below rootView, so an indicator placed outside this tree is
      // not found.
      id = R.id.tutorial_page_indicator;
      ViewPagerIndicator tutorialPageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (tutorialPageIndicator == null) {
        break missingId;
      }

      id = R.id.tutorial_progress_bar;
      ProgressBar tutorialProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (tutorialProgressBar == null) {
        break missingId;
      }

      id = R.id.tutorial_skip_intro_button;
      Button tutorialSkipIntroButton = ViewBindings.findChildViewById(rootView, id);
      if (tutorialSkipIntroButton == null) {
        break missingId;
      }

      id = R.id.tutorial_text_view;
      TextView tutorialTextView = ViewBindings.findChildViewById(rootView, id);
      if (tutorialTextView == null) {
        break missingId;
      }

      // The root must be a RelativeLayout for this cast to succeed, whatever its children.
      return new ActivityTutorialBinding((RelativeLayout) rootView, pager, tutorialPageIndicator,
          tutorialProgressBar, tutorialSkipIntroButton, tutorialTextView);
    }
    // The message carries the full name, e.g. "velvenia.velvenia:id/pager".
    String missingId = rootView.getResources().getResourceName(id);
    // Because pager is looked up first, a missing pager is reported before any later id is
    // checked.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
