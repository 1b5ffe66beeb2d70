/*
 * Binds a layout with a LinearLayout root holding a title, an OK button and two parallel option
 * groups, each made of a label, a hint, an info ImageButton and a SwitchCompat. The inflate
 * methods inflate the layout and pass the root to bind. bind resolves the ten ids in a fixed order
 * and builds the binding from them, or throws naming the first id it cannot find. The fields only
 * reference views, so switch states and texts live in the views themselves, not in this object.
 */
package velvenia.velvenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import velvenia.velvenia.R;

public final class FragmentToggleLayersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button toggleLayerOkButton;

  @NonNull
  public final TextView toggleLayerOpt1Hint;

  @NonNull
  public final ImageButton toggleLayerOpt1InfoButton;

  @NonNull
  public final TextView toggleLayerOpt1Label;

  /**
   * findChildViewById returns whatever view carries this id. If that view is not a SwitchCompat,
   * the assignment in bind throws ClassCastException. The same applies to toggleLayerOpt2Switch.
   */
  @NonNull
  public final SwitchCompat toggleLayerOpt1Switch;

  @NonNull
  public final TextView toggleLayerOpt2Hint;

  @NonNull
  public final ImageButton toggleLayerOpt2InfoButton;

  @NonNull
  public final TextView toggleLayerOpt2Label;

  @NonNull
  public final SwitchCompat toggleLayerOpt2Switch;

  @NonNull
  public final TextView toggleLayerTitle;

  /**
   * The constructor is private and only bind calls it, after each of the ten lookups has returned
   * a non-null view. It stores the views as given.
   */
  private FragmentToggleLayersBinding(@NonNull LinearLayout rootView,
      @NonNull Button toggleLayerOkButton, @NonNull TextView toggleLayerOpt1Hint,
      @NonNull ImageButton toggleLayerOpt1InfoButton, @NonNull TextView toggleLayerOpt1Label,
      @NonNull SwitchCompat toggleLayerOpt1Switch, @NonNull TextView toggleLayerOpt2Hint,
      @NonNull ImageButton toggleLayerOpt2InfoButton, @NonNull TextView toggleLayerOpt2Label,
      @NonNull SwitchCompat toggleLayerOpt2Switch, @NonNull TextView toggleLayerTitle) {
    this.rootView = rootView;
    this.toggleLayerOkButton = toggleLayerOkButton;
    this.toggleLayerOpt1Hint = toggleLayerOpt1Hint;
    this.toggleLayerOpt1InfoButton = toggleLayerOpt1InfoButton;
    this.toggleLayerOpt1Label = toggleLayerOpt1Label;
    this.toggleLayerOpt1Switch = toggleLayerOpt1Switch;
    this.toggleLayerOpt2Hint = toggleLayerOpt2Hint;
    this.toggleLayerOpt2InfoButton = toggleLayerOpt2InfoButton;
    this.toggleLayerOpt2Label = toggleLayerOpt2Label;
    this.toggleLayerOpt2Switch = toggleLayerOpt2Switch;
    this.toggleLayerTitle = toggleLayerTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentToggleLayersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentToggleLayersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so inflate returns the layout's own root, which bind expects, even
    // when a parent is given for layout params.
    View root = inflater.inflate(R.layout.fragment_toggle_layers, parent, false);
    // Attaches by hand. Passing true with a null parent fails in addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentToggleLayersBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // The lookups follow field order: the OK button first, then each option's hint, info button,
    // label and switch, then the title. If both the title and an opt2 view are missing, the opt2
    // view is reported because it is checked first.
    missingId: {
      // The ids here are snake_case and map to camelCase fields. Renaming an id in the layout
      // changes which R.id constant this line needs.
      id = R.id.toggle_layer_ok_button;
      Button toggleLayerOkButton = ViewBindings.findChildViewById(rootView, id);
      if (toggleLayerOkButton == null) {
        break missingId;
      }

      id = R.id.toggle_layer_opt1_hint;
      TextView toggleLayerOpt1Hint = ViewBindings.findChildViewById(rootView, id);
      if (toggleLayerOpt1Hint == null) {
        break missingId;
      }

      id = R.id.toggle_layer_opt1_info_button;
      ImageButton toggleLayerOpt1InfoButton = ViewBindings.findChildViewById(rootView, id);
      if (toggleLayerOpt1InfoButton == null) {
        break missingId;
      }

      id = R.id.toggle_layer_opt1_label;
      TextView toggleLayerOpt1Label = ViewBindings.findChildViewById(rootView, id);
      if (toggleLayerOpt1Label == null) {
        break missingId;
      }

      id = R.id.toggle_layer_opt1_switch;
      SwitchCompat toggleLayerOpt1Switch = ViewBindings.findChildViewById(rootView, id);
      if (toggleLayerOpt1Switch == null) {
        break missingId;
      }

      id = R.id.toggle_layer_opt2_hint;
      TextView toggleLayerOpt2Hint = ViewBindings.findChildViewById(rootView, id);
      if (toggleLayerOpt2Hint == null) {
        break missingId;
      }

      id = R.id.toggle_layer_opt2_info_button;
      ImageButton toggleLayerOpt2InfoButton = ViewBindings.findChildViewById(rootView, id);
      if (toggleLayerOpt2InfoButton == null) {
        break missingId;
      }

      id = R.id.toggle_layer_opt2_label;
      TextView toggleLayerOpt2Label = ViewBindings.findChildViewById(rootView, id);
      if (toggleLayerOpt2Label == null) {
        break missingId;
      }

      id = R.id.toggle_layer_opt2_switch;
      SwitchCompat toggleLayerOpt2Switch = ViewBindings.findChildViewById(rootView, id);
      if (toggleLayerOpt2Switch == null) {
        break missingId;
      }

      id = R.id.toggle_layer_title;
      TextView toggleLayerTitle = ViewBindings.findChildViewById(rootView, id);
      if (toggleLayerTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after all lookups, so any other root type
      // throws ClassCastException.
      return new FragmentToggleLayersBinding((LinearLayout) rootView, toggleLayerOkButton,
          toggleLayerOpt1Hint, toggleLayerOpt1InfoButton, toggleLayerOpt1Label,
          toggleLayerOpt1Switch, toggleLayerOpt2Hint, toggleLayerOpt2InfoButton,
          toggleLayerOpt2Label, toggleLayerOpt2Switch, toggleLayerTitle);
    }
    // The message is built from the resource name of the id left by the break, so the error names
    // the layout id, not the Java field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
