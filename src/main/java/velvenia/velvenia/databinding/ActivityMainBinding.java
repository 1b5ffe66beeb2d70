/*
 * Typed view holder for the main activity layout: a FrameLayout root holding an AppBarLayout, the
 * app's own MainActivityViewPager, a TabLayout and a Toolbar. inflate creates the view tree and
 * then calls bind, which finds each child by id and throws if any of them is missing.
 */
package velvenia.velvenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import velvenia.velvenia.R;
import velvenia.velvenia.customControls.MainActivityViewPager;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppBarLayout mainActivityContainer;

  /**
   * The custom pager class from this app's customControls package. The id lookup casts to it, so
   * the layout must declare that class.
   */
  @NonNull
  public final MainActivityViewPager mainActivityViewpager;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final Toolbar toolbar;

  private ActivityMainBinding(@NonNull FrameLayout rootView,
      @NonNull AppBarLayout mainActivityContainer,
      @NonNull MainActivityViewPager mainActivityViewpager, @NonNull TabLayout tabs,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.mainActivityContainer = mainActivityContainer;
    this.mainActivityViewpager = mainActivityViewpager;
    this.tabs = tabs;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and added by hand, so bind is always given the layout root.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Checked in the order container, pager, tabs, toolbar. If both tabs and toolbar are missing,
    // only tabs is named, because the block breaks at the first failure.
    missingId: {
      id = R.id.main_activity_container;
      AppBarLayout mainActivityContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainActivityContainer == null) {
        break missingId;
      }

      id = R.id.main_activity_viewpager;
      MainActivityViewPager mainActivityViewpager = ViewBindings.findChildViewById(rootView, id);
      if (mainActivityViewpager == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded; the root is cast to FrameLayout.
      return new ActivityMainBinding((FrameLayout) rootView, mainActivityContainer,
          mainActivityViewpager, tabs, toolbar);
    }
    // Builds the error text from the resource name of the id that caused the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
