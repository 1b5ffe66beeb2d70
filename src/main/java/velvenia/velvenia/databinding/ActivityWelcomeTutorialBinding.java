/*
 * Binds the activity_welcome_tutorial layout. inflate builds the tree and hands its root to bind,
 * which looks up two buttons and two text views by id in a fixed order and stores them, with the
 * root, in final fields. An instance is built only when all four views are found. The first absent
 * id aborts bind with a NullPointerException that carries its resource name. Callers read the
 * public fields and getRoot, and the class keeps no other state.
 */
package velvenia.velvenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import velvenia.velvenia.R;

public final class ActivityWelcomeTutorialBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button welcomeTutorialButtonGetStarted;

  @NonNull
  public final Button welcomeTutorialSkipIntroButton;

  @NonNull
  public final TextView welcomeTutorialTextViewFirstTimeInfo;

  @NonNull
  public final TextView welcomeTutorialTextViewWelcome;

  /**
   * The constructor is private, so instances come only from bind, which has already rejected null
   * for every argument. The parameter order must match the argument order of the call in bind.
   */
  private ActivityWelcomeTutorialBinding(@NonNull LinearLayout rootView,
      @NonNull Button welcomeTutorialButtonGetStarted,
      @NonNull Button welcomeTutorialSkipIntroButton,
      @NonNull TextView welcomeTutorialTextViewFirstTimeInfo,
      @NonNull TextView welcomeTutorialTextViewWelcome) {
    this.rootView = rootView;
    this.welcomeTutorialButtonGetStarted = welcomeTutorialButtonGetStarted;
    this.welcomeTutorialSkipIntroButton = welcomeTutorialSkipIntroButton;
    this.welcomeTutorialTextViewFirstTimeInfo = welcomeTutorialTextViewFirstTimeInfo;
    this.welcomeTutorialTextViewWelcome = welcomeTutorialTextViewWelcome;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWelcomeTutorialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWelcomeTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so inflation can build layout params for it, and false defers
    // attaching to the addView below. A null parent is therefore not allowed when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.activity_welcome_tutorial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWelcomeTutorialBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // Every failed check breaks out to the reporting code after this block. Lookups run in field
    // order, so if both buttons are missing, the get-started button's id is the one reported.
    missingId: {
      id = R.id.welcome_tutorial_button_get_started;
      Button welcomeTutorialButtonGetStarted = ViewBindings.findChildViewById(rootView, id);
      if (welcomeTutorialButtonGetStarted == null) {
        break missingId;
      }

      id = R.id.welcome_tutorial_skip_intro_button;
      Button welcomeTutorialSkipIntroButton = ViewBindings.findChildViewById(rootView, id);
      if (welcomeTutorialSkipIntroButton == null) {
        break missingId;
      }

      id = R.id.welcome_tutorial_text_view_first_time_info;
      TextView welcomeTutorialTextViewFirstTimeInfo = ViewBindings.findChildViewById(rootView, id);
      if (welcomeTutorialTextViewFirstTimeInfo == null) {
        break missingId;
      }

      id = R.id.welcome_tutorial_text_view_welcome;
      TextView welcomeTutorialTextViewWelcome = ViewBindings.findChildViewById(rootView, id);
      if (welcomeTutorialTextViewWelcome == null) {
        break missingId;
      }

      // The root is cast, not looked up, and must be a LinearLayout or a ClassCastException is
      // thrown.
      return new ActivityWelcomeTutorialBinding((LinearLayout) rootView,
          welcomeTutorialButtonGetStarted, welcomeTutorialSkipIntroButton,
          welcomeTutorialTextViewFirstTimeInfo, welcomeTutorialTextViewWelcome);
    }
    // getResourceName turns the int id into a package:type/entry name. For example, the message
    // ends in id/welcome_tutorial_skip_intro_button when that button was the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
