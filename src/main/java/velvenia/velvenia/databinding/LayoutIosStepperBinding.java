/*
 * Binds the layout_ios_stepper layout, a LinearLayout root with a negative and a positive button.
 * Either inflate overload yields a tree that bind searches for both button ids. bind returns a
 * complete binding or throws a NullPointerException naming the first missing id.
 */
package velvenia.velvenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import velvenia.velvenia.R;

public final class LayoutIosStepperBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button stepperNegative;

  @NonNull
  public final Button stepperPositive;

  private LayoutIosStepperBinding(@NonNull LinearLayout rootView, @NonNull Button stepperNegative,
      @NonNull Button stepperPositive) {
    this.rootView = rootView;
    this.stepperNegative = stepperNegative;
    this.stepperPositive = stepperPositive;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutIosStepperBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated root carries no parent-derived layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutIosStepperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is never attached by the inflater itself, which keeps bind working on the stepper's
    // root; a true attachToParent with a null parent fails on addView.
    View root = inflater.inflate(R.layout.layout_ios_stepper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutIosStepperBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // stepperNegative is looked up before stepperPositive; the first null stops the search and
      // leaves its id in id.
      id = R.id.stepperNegative;
      Button stepperNegative = ViewBindings.findChildViewById(rootView, id);
      if (stepperNegative == null) {
        break missingId;
      }

      id = R.id.stepperPositive;
      Button stepperPositive = ViewBindings.findChildViewById(rootView, id);
      if (stepperPositive == null) {
        break missingId;
      }

      // Both buttons were found, so only the LinearLayout cast can still fail, with
      // ClassCastException.
      return new LayoutIosStepperBinding((LinearLayout) rootView, stepperNegative, stepperPositive);
    }
    // Reached only by break, never by falling through, since the block above always returns.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
