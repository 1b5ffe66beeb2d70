/*
 * Binds one list_item_printjob row: a RelativeLayout root with a title, status and detail text and
 * a file-type image. inflate with a parent and attachToParent false suits a list row that the
 * caller places itself. bind checks the four children by id in order and throws at the first
 * missing one, naming it. The root is exposed both as getRoot and as jobListItemContainer.
 */
package velvenia.velvenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import velvenia.velvenia.R;

public final class ListItemPrintjobBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout jobListItemContainer;

  @NonNull
  public final TextView jobListItemDetail;

  @NonNull
  public final ImageView jobListItemFileTypeImage;

  @NonNull
  public final TextView jobListItemStatus;

  @NonNull
  public final TextView jobListItemTitle;

  private ListItemPrintjobBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout jobListItemContainer, @NonNull TextView jobListItemDetail,
      @NonNull ImageView jobListItemFileTypeImage, @NonNull TextView jobListItemStatus,
      @NonNull TextView jobListItemTitle) {
    this.rootView = rootView;
    this.jobListItemContainer = jobListItemContainer;
    this.jobListItemDetail = jobListItemDetail;
    this.jobListItemFileTypeImage = jobListItemFileTypeImage;
    this.jobListItemStatus = jobListItemStatus;
    this.jobListItemTitle = jobListItemTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemPrintjobBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the row's layout width and height attributes are not applied until it is
    // added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemPrintjobBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent gives the row layout params matching that container; the root is added by
    // hand only when attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_printjob, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemPrintjobBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root doubles as jobListItemContainer, so it needs no lookup. A root that is not a
      // RelativeLayout throws ClassCastException before any child is checked.
      RelativeLayout jobListItemContainer = (RelativeLayout) rootView;

      // Order is detail, file-type image, status, title. For example, with both detail and title
      // absent, only job_list_item_detail appears in the message.
      id = R.id.job_list_item_detail;
      TextView jobListItemDetail = ViewBindings.findChildViewById(rootView, id);
      if (jobListItemDetail == null) {
        break missingId;
      }

      id = R.id.job_list_item_file_type_image;
      ImageView jobListItemFileTypeImage = ViewBindings.findChildViewById(rootView, id);
      if (jobListItemFileTypeImage == null) {
        break missingId;
      }

      id = R.id.job_list_item_status;
      TextView jobListItemStatus = ViewBindings.findChildViewById(rootView, id);
      if (jobListItemStatus == null) {
        break missingId;
      }

      id = R.id.job_list_item_title;
      TextView jobListItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (jobListItemTitle == null) {
        break missingId;
      }

      // rootView is cast again here, but it is the same object already stored as
      // jobListItemContainer.
      return new ListItemPrintjobBinding((RelativeLayout) rootView, jobListItemContainer,
          jobListItemDetail, jobListItemFileTypeImage, jobListItemStatus, jobListItemTitle);
    }
    // id is the one assigned just before the failed lookup, so the message points at the first
    // view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
