/*
 * Binds the fragment_tutorial_slide layout, whose ScrollView root is exposed twice, once as the
 * root and once as tutScrollView, alongside an image and a button. inflate builds the tree and
 * hands it to bind. bind looks up the two children by id and throws a NullPointerException naming
 * the first one it cannot find.
 */
package velvenia.velvenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import velvenia.velvenia.R;

public final class FragmentTutorialSlideBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ScrollView tutScrollView;

  @NonNull
  public final ImageView tutorialFragmentImageView;

  @NonNull
  public final Button tutorialFragmentStartPrintingButton;

  private FragmentTutorialSlideBinding(@NonNull ScrollView rootView,
      @NonNull ScrollView tutScrollView, @NonNull ImageView tutorialFragmentImageView,
      @NonNull Button tutorialFragmentStartPrintingButton) {
    this.rootView = rootView;
    this.tutScrollView = tutScrollView;
    this.tutorialFragmentImageView = tutorialFragmentImageView;
    this.tutorialFragmentStartPrintingButton = tutorialFragmentStartPrintingButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTutorialSlideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTutorialSlideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the root is attached below, and only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_tutorial_slide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTutorialSlideBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root itself serves as tutScrollView, so no lookup is made and no missing-id error can
      // ever name it. The cast runs before any lookup, so a non-ScrollView root throws
      // ClassCastException first.
      ScrollView tutScrollView = (ScrollView) rootView;

      // The image is checked before the button, so when both are absent the message reports the
      // image's id.
      id = R.id.tutorialFragmentImageView;
      ImageView tutorialFragmentImageView = ViewBindings.findChildViewById(rootView, id);
      if (tutorialFragmentImageView == null) {
        break missingId;
      }

      id = R.id.tutorialFragmentStartPrintingButton;
      Button tutorialFragmentStartPrintingButton = ViewBindings.findChildViewById(rootView, id);
      if (tutorialFragmentStartPrintingButton == null) {
        break missingId;
      }

      // rootView and tutScrollView are the same object, so getRoot and the tutScrollView field
      // return the same view.
      return new FragmentTutorialSlideBinding((ScrollView) rootView, tutScrollView,
          tutorialFragmentImageView, tutorialFragmentStartPrintingButton);
    }
    // id still holds the value set just before the failed lookup, which is what the message names.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
