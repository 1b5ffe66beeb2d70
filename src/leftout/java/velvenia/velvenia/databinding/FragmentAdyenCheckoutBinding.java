/*
 * Binds the fragment_adyen_checkout layout to typed fields. inflate builds the view tree and
 * passes its root to bind, which looks up only the AdyenComponentView and wraps it, with the root,
 * in an immutable holder. The root fills two fields: rootView and adyenPaymentModal are the same
 * LinearLayout. If the lookup fails, bind throws a NullPointerException that names the missing id.
 */
package velvenia.velvenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.adyen.checkout.ui.core.AdyenComponentView;

import velvenia.velvenia.R;

public final class FragmentAdyenCheckoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AdyenComponentView adyenComponentView;

  @NonNull
  public final LinearLayout adyenPaymentModal;

  private FragmentAdyenCheckoutBinding(@NonNull LinearLayout rootView,
      @NonNull AdyenComponentView adyenComponentView,
      @NonNull LinearLayout adyenPaymentModal) {
    this.rootView = rootView;
    this.adyenComponentView = adyenComponentView;
    this.adyenPaymentModal = adyenPaymentModal;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAdyenCheckoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAdyenCheckoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so inflation can build layout params for it, and false defers
    // attaching to the explicit addView below. When attachToParent is true, parent must therefore
    // be non-null.
    View root = inflater.inflate(R.layout.fragment_adyen_checkout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAdyenCheckoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // A null lookup breaks out of this labelled block to the reporting code after it. Only a found
    // view reaches the return.
    missingId: {
      id = R.id.adyen_component_view;
      AdyenComponentView adyenComponentView = ViewBindings.findChildViewById(rootView, id);
      if (adyenComponentView == null) {
        break missingId;
      }

      // The root is cast rather than looked up, because findChildViewById searches beneath the
      // root's children. bind therefore needs a LinearLayout root, or this cast throws
      // ClassCastException.
      LinearLayout adyenPaymentModal = (LinearLayout) rootView;

      return new FragmentAdyenCheckoutBinding((LinearLayout) rootView, adyenComponentView,
          adyenPaymentModal);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
