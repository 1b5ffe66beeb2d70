/*
 * Wraps the fragment_tutorial_brief layout so its title, three step texts, card and button are
 * reached through typed fields instead of repeated id lookups. Both inflate overloads end in bind,
 * the one place that looks children up. bind either returns a binding with every field set or
 * throws, so no caller ever holds a partly filled one. The ScrollView root and the six children
 * are fixed at construction and read through public final fields.
 */
package velvenia.velvenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import velvenia.velvenia.R;

public final class FragmentTutorialBriefBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button briefTutorialButtonShowMeHow;

  @NonNull
  public final CardView briefTutorialCardView;

  @NonNull
  public final TextView briefTutorialTextViewStep1;

  @NonNull
  public final TextView briefTutorialTextViewStep2;

  @NonNull
  public final TextView briefTutorialTextViewStep3;

  @NonNull
  public final TextView briefTutorialTitle;

  /**
   * Private, so the only source of instances is bind, which has already null-checked every
   * argument it passes in.
   */
  private FragmentTutorialBriefBinding(@NonNull ScrollView rootView,
      @NonNull Button briefTutorialButtonShowMeHow, @NonNull CardView briefTutorialCardView,
      @NonNull TextView briefTutorialTextViewStep1, @NonNull TextView briefTutorialTextViewStep2,
      @NonNull TextView briefTutorialTextViewStep3, @NonNull TextView briefTutorialTitle) {
    this.rootView = rootView;
    this.briefTutorialButtonShowMeHow = briefTutorialButtonShowMeHow;
    this.briefTutorialCardView = briefTutorialCardView;
    this.briefTutorialTextViewStep1 = briefTutorialTextViewStep1;
    this.briefTutorialTextViewStep2 = briefTutorialTextViewStep2;
    this.briefTutorialTextViewStep3 = briefTutorialTextViewStep3;
    this.briefTutorialTitle = briefTutorialTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTutorialBriefBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has nothing to build layout params from, so the root's own
    // layout attributes are not applied until it is added to some container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTutorialBriefBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attachToParent is true. The parent is still
    // passed, so the root gets layout params matching it, and attaching is done by hand below so
    // that bind receives the layout's root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_tutorial_brief, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTutorialBriefBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress. When a lookup returns null, the labelled block is
    // left with id still set, so the message after the block names that view.
    int id;
    missingId: {
      // Lookups run in a fixed order and stop at the first miss: if both the button and the title
      // were absent, only the button's id is reported.
      id = R.id.brief_tutorial_button_show_me_how;
      Button briefTutorialButtonShowMeHow = ViewBindings.findChildViewById(rootView, id);
      if (briefTutorialButtonShowMeHow == null) {
        break missingId;
      }

      id = R.id.brief_tutorial_card_view;
      CardView briefTutorialCardView = ViewBindings.findChildViewById(rootView, id);
      if (briefTutorialCardView == null) {
        break missingId;
      }

      id = R.id.brief_tutorial_text_view_step1;
      TextView briefTutorialTextViewStep1 = ViewBindings.findChildViewById(rootView, id);
      if (briefTutorialTextViewStep1 == null) {
        break missingId;
      }

      id = R.id.brief_tutorial_text_view_step2;
      TextView briefTutorialTextViewStep2 = ViewBindings.findChildViewById(rootView, id);
      if (briefTutorialTextViewStep2 == null) {
        break missingId;
      }

      id = R.id.brief_tutorial_text_view_step3;
      TextView briefTutorialTextViewStep3 = ViewBindings.findChildViewById(rootView, id);
      if (briefTutorialTextViewStep3 == null) {
        break missingId;
      }

      id = R.id.brief_tutorial_title;
      TextView briefTutorialTitle = ViewBindings.findChildViewById(rootView, id);
      if (briefTutorialTitle == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ScrollView; any other root type throws
      // ClassCastException here instead of the missing-view error.
      return new FragmentTutorialBriefBinding((ScrollView) rootView, briefTutorialButtonShowMeHow,
          briefTutorialCardView, briefTutorialTextViewStep1, briefTutorialTextViewStep2,
          briefTutorialTextViewStep3, briefTutorialTitle);
    }
    // Reached only through a break. getResourceName turns the int id into its full name, so a
    // missing title yields a message ending in velvenia.velvenia:id/brief_tutorial_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
