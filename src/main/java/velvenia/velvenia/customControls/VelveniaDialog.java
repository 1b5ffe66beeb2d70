/*
 * A confirmation dialog whose title, body, button texts and visible buttons are set through
 * setters before it is shown, then read in onCreateView to fill the layout. Setting an HTTP error
 * code instead defers the text until the fragment has resources; the text is then built from the
 * code and the network state. Each button reports true (OK) or false (cancel, don't-show-again) to
 * a listener and dismisses the dialog. The listener comes from showAndHandle or else from the host
 * activity. Don't-show-again also stores a false flag in the default shared preferences.
 */
package velvenia.velvenia.customControls;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import velvenia.velvenia.R;
import velvenia.velvenia.tools.NetworkStatus;

public class VelveniaDialog extends DialogFragment {

    /**
     * Tag under which the body's first line is drawn in bold.
     */
    public final static String TAG_PRINTER_FOUND = "printer_found";

    private View view;
    private String title = "";
    private String content = "";
    private boolean showCancelButton = true;
    private boolean showShowAgainButton = false;
    /**
     * -1 means no error code was set, so the plain title and content are used.
     */
    private int errorCode = -1;
    private String textOK;
    private String textCancel;
    private String textShowAgain;
    private TextView titleTextView;
    private TextView contentTextView;

    /**
     * Preference key written false by the don't-show-again button.
     */
    public final static String SHOW_CC_DIALOG = "showCCDialog";

    public interface dialogDoneListener {
        public void onDialogDone(boolean status);
    }

    private dialogDoneListener mListener;
    private boolean status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.velvenia_dialog, container, false);

        Button okButton = view.findViewById(R.id.VelveniaDialogOK);
        Button cancelButton = view.findViewById(R.id.VelveniaDialogCancel);
        Button showAgainButton = view.findViewById(R.id.VelveniaDialogCancelDoNotShowAgain);
        okButton.setOnClickListener(onOK);
        cancelButton.setOnClickListener(onCancel);
        showAgainButton.setOnClickListener(onShowAgain);
        getDialog().setCanceledOnTouchOutside(false);
        Dialog dialog = getDialog();
        // Removes the platform title bar; the header text view serves as the title.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();

        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        if (errorCode != -1) {
            // Runs before the text views are filled, so the generated title and body replace any
            // set by setText.
            doGenerateContentFromHTTPError();
        }

        titleTextView = view.findViewById(R.id.velvenia_dialog_header);
        contentTextView = view.findViewById(R.id.velvenia_dialog_text);

        //Show the first line of the content in bold
        if(getTag() != null && getTag().equals(TAG_PRINTER_FOUND)){
            SpannableStringBuilder str = new SpannableStringBuilder((content));
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            try {
                // The span covers the text before the first line separator, so "Printer A\nReady"
                // bolds "Printer A". With no separator, indexOf gives -1 and setSpan throws; the
                // text is then shown unformatted.
                str.setSpan(boldSpan, 0, content.indexOf(System.lineSeparator()), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } catch (Exception e) {
                Log.d("ERROR", "Failed to format text (index out of bounds in VelveniaDialog OnCreateView");
            }
            contentTextView.setText(str);
        } else {
            contentTextView.setText(content);
        }

        titleTextView.setText(title);
        // An empty title or body hides its view rather than leaving a blank line.
        titleTextView.setVisibility( ( title.equals("") ? View.GONE : View.VISIBLE ));
        contentTextView.setVisibility( ( content.equals("")? View.GONE : View.VISIBLE ));

        // A null button text falls back to the default string resource.
        if(textOK == null) {
            okButton.setText(getResources().getString(R.string.ok));
        }else {
            okButton.setText(textOK);
        }

        if(showCancelButton) {
            if (textCancel == null)
                cancelButton.setText(getResources().getString(R.string.cancel));
            else
                cancelButton.setText(textCancel);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        if(showShowAgainButton) {
            if (textShowAgain == null)
                showAgainButton.setText(getResources().getString(R.string.showAgain));
            else
                showAgainButton.setText(textShowAgain);
        } else {
            showAgainButton.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment isn't shown as a dialog, and there is then no window
        // to size.
        if (getDialog() == null)
            return;

        // Full screen width, with the height set by the content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onCreateView has already filled the views by now, so this call only updates the title
        // and content fields.
        if (errorCode != -1) {
            doGenerateContentFromHTTPError();
        }
    }

    public void setTextOK(String text) {
        textOK = text;
    }

    public void setTextCancel(String text) {
        textCancel = text;
    }

    public void setTextShowAgain(String text) {
        textShowAgain = text;
    }

    public void showAndHandle(FragmentManager fragmentManager, dialogDoneListener listener) {
        mListener = listener;
        // Shows under an empty tag, so the bold first-line formatting isn't applied on this path.
        show(fragmentManager, "");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Falls back to the container activity's callback. A dialog recreated after showAndHandle
        // from an activity without the interface has no listener to report to.
        if (mListener == null) {
            try {
                mListener = (dialogDoneListener) activity;
            } catch (ClassCastException e) {
                // A no-op listener keeps the button handlers from calling a null listener when the
                // activity doesn't implement the interface.
                mListener = status -> { };
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference when detached; the next onAttach chooses a listener again.
        mListener = null;
    }

    final View.OnClickListener onCancel = new View.OnClickListener() {
        public void onClick(View v) {
            status = false;
            mListener.onDialogDone(status);
            dismiss();
        }
    };

    final View.OnClickListener onOK = new View.OnClickListener() {
        public void onClick(View v) {
            status = true;
            mListener.onDialogDone(status);
            dismiss();
        }
    };

    final View.OnClickListener onShowAgain = new View.OnClickListener() {
        public void onClick(View v) {
            // Reports false, the same as cancel; only the stored preference tells the two apart.
            status = false;
            mListener.onDialogDone(status);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            // commit writes synchronously before the dialog is dismissed.
            prefs.edit().putBoolean(SHOW_CC_DIALOG, false).commit();
            dismiss();
        }
    };

    public void setText(String headerText, String bodyText) {
        title = headerText;
        content = bodyText;
    }

    /** Show the cancel button
     * @param show Show the button or not
     */
    public void showCancel(boolean show) {
        showCancelButton = show;
    }

    public void showShowAgain(boolean show) {
        showShowAgainButton = show;
    }

    /** Generate the title & body text for the dialog using the HTTP error code
     * @param nErrorCode HTTP error code
     */
    public void generateContentFromHTTPError(int nErrorCode) {
        // Only stores the code. The text is generated in onCreateView and onActivityCreated,
        // because getResources needs the fragment attached.
        errorCode = nErrorCode;
    }


    /**
     * Shows a no-network message when there is no connection (status 0), otherwise a message for the HTTP error code
     * */
    private void doGenerateContentFromHTTPError() {
        // A connection status of 0 overrides any error code with the no-network title and body.
        if(NetworkStatus.getInstance().isNetworkConnected(getActivity()) == 0){
            setText(getResources().getString(R.string.no_network_connection),
                    getResources().getString(R.string.please_connect_to_network));
            return;
        }

        switch (errorCode) {
            // For example, 504 gives the network_error string followed by "504)" as the title. The
            // body adds the stable-connection hint to the network-problem text.
            case 504:
                setText(getResources().getString(R.string.network_error) + errorCode + ")",
                        getResources().getString(R.string.network_problem) + " " + getResources().getString(R.string.stabile_network_connection));
                break;
            case 507:
                setText(getString(R.string.insufficient_storage_space_title),
                        getString(R.string.insufficient_storage_space_message));
                break;
            // Other codes, such as 500, use the same title pattern ending in "500)", with only the
            // network-problem text as the body.
            default:
                setText(getResources().getString(R.string.network_error) + errorCode + ")",
                        getResources().getString(R.string.network_problem));
                break;
        }

    }

}
