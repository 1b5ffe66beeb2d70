/*
 * Shows print-job items as list rows: getView inflates a fresh row, fills title, details and
 * status from the item at that position, picks a file-type icon from the title's extension and
 * colours the status text. The adapter reads its own list, and getCount reports that list's size
 * because the superclass is given no items. setItemStatus edits an item in place, and the row
 * shows it when getView next builds that row.
 */
package velvenia.velvenia.customControls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import velvenia.velvenia.R;
import velvenia.velvenia.model.VelveniaJobListItem;

public class JobListAdapter extends ArrayAdapter<VelveniaJobListItem> {

    private final Context context;
    private final ArrayList<VelveniaJobListItem> itemsArrayList;

    public JobListAdapter(Context context, ArrayList<VelveniaJobListItem> itemsArrayList) {
        super(context, R.layout.list_item_printjob);
        this.context = context;
        this.itemsArrayList = itemsArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Create inflater
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate the item layout and get its views
        View itemView = inflater.inflate(R.layout.list_item_printjob, parent, false);
        View itemContainerView = itemView.findViewById(R.id.job_list_item_container);
        TextView titleView = itemView.findViewById(R.id.job_list_item_title);
        TextView detailView = itemView.findViewById(R.id.job_list_item_detail);
        TextView statusView = itemView.findViewById(R.id.job_list_item_status);
        ImageView fileImageView = itemView.findViewById(R.id.job_list_item_file_type_image);

        // Set item data
        titleView.setText(itemsArrayList.get(position).getTitle());
        detailView.setText(itemsArrayList.get(position).getDetails());
        statusView.setText(itemsArrayList.get(position).getStatus());
        try {
            // Strip everything up to the last dot to get the file extension
            String fileName = titleView.getText().toString();
            // Cuts at the first dot until none remain, leaving the text after the last dot. For
            // example, "report.v2.pdf" becomes "v2.pdf", then "pdf", which gives
            // "file_type_pdf_icon". A title without a dot is used whole.
            for (; fileName.contains("."); ) {
                fileName = fileName.substring(fileName.indexOf(".") + 1);
            }
            String iconName = "file_type_" + fileName + "_icon";
            int resourceId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
            // getIdentifier returns 0 when no drawable has that name, so unknown extensions fall
            // back to the default icon.
            if (resourceId == 0) {
                resourceId = context.getResources().getIdentifier("file_type_" + "default" + "_icon", "drawable", context.getPackageName());
            }
            fileImageView.setImageResource(resourceId);
        } catch (Exception e) {
            int defaultIconId = context.getResources().getIdentifier("file_type_" + "default" + "_icon", "drawable", context.getPackageName());
            fileImageView.setImageResource(defaultIconId);
        }
        // getStatusColor is used as a colour resource id, not as a colour value.
        statusView.setTextColor(context.getResources().getColor(itemsArrayList.get(position).getStatusColor()));
        itemContainerView.setBackgroundColor(context.getResources().getColor(R.color.VelveniaWhite));
        
        return itemView;
    }

    public void setItemStatus(int position, String status) {
        itemsArrayList.get(position).setStatus(status);
    }

    public void setItemClicked(int position){

    }

    /**
     * Counts the adapter's own list, the same list getView reads by position.
     */
    @Override
    public int getCount() {return itemsArrayList.size();}
}
