/*
 * Shows a dialog with two map-layer switches, each with a collapsible hint, and an OK button that
 * closes it. On first creation the closed switch starts from the "SHOW_CLOSED_VELVENIA_TOGGLE"
 * argument, and on recreation both switch states come back from the saved-instance bundle.
 * onCreateView must set the boolean fields before initiateViews, because createViews copies them
 * into the switches. After that, the switch listeners keep the fields in step with the UI and call
 * updateMap. OK asks MainActivity to remove the dialog by its tag.
 */
package velvenia.velvenia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * The {@link MapLayerToggleFragment} allows the user to toggle if specific map data layers
 * should be displayed.
 */
public class MapLayerToggleFragment extends DialogFragment {
    /**
     * Bundle keys under which onSaveInstanceState stores the two switch states and onCreateView
     * reads them back.
     */
    private final String savedClosedVelveniaToggle = "saved_closed_velvenia_toggle";
    private final String savedNonVelveniaToggle = "saved_non_velvenia_toggle";
    private TextView closedVelveniaLabel;
    private TextView nonVelveniaLabel;
    private TextView nonVelveniaHint;
    private TextView closedVelveniaHint;
    private SwitchCompat closedVelveniaToggleControl;
    private SwitchCompat nonVelveniaToggleControl;
    private Button okButton;
    private ImageButton closedHintButton;
    private ImageButton nonHintButton;
    /**
     * Current switch states; these are the values saved on rotation or process recreation.
     */
    private boolean closedVelveniaToggle;
    private boolean nonVelveniaToggle;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_toggle_layers, container);

        // On recreation both toggles come from saved state. On first creation only the closed
        // toggle comes from the arguments, and nonVelveniaToggle keeps its field default of false.
        if (savedInstanceState != null) {
            closedVelveniaToggle = savedInstanceState.getBoolean(savedClosedVelveniaToggle);
            nonVelveniaToggle =  savedInstanceState.getBoolean(savedNonVelveniaToggle);
        } else {
            // getArguments() must not be null on first creation; a missing key reads as false.
            closedVelveniaToggle = getArguments().getBoolean("SHOW_CLOSED_VELVENIA_TOGGLE");
        }

        // Must run after the fields above are set, since the switches are initialized from them.
        initiateViews(view);

        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forces DialogFragment to not have a title and dialog should fill more or less
        // all the screen.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The listeners update these fields, so the last switch positions are what gets restored.
        savedInstanceState.putBoolean(savedNonVelveniaToggle, nonVelveniaToggle);
        savedInstanceState.putBoolean(savedClosedVelveniaToggle, closedVelveniaToggle);

        super.onSaveInstanceState(savedInstanceState);
    }


    /**
     * Prepares all views.
     */
    private void initiateViews(View v) {
        // createViews must come first, because it assigns the view fields that prepareViewEvents
        // attaches listeners to.
        createViews(v);
        prepareViewEvents();
    }


    /**
     * Creates the views used in this fragment.
     */
    private void createViews(View v) {

        closedVelveniaLabel = v.findViewById(R.id.toggle_layer_opt1_label);
        nonVelveniaLabel = v.findViewById(R.id.toggle_layer_opt2_label);
        nonVelveniaHint = v.findViewById(R.id.toggle_layer_opt2_hint);
        closedVelveniaHint = v.findViewById(R.id.toggle_layer_opt1_hint);
        closedVelveniaToggleControl = v.findViewById(R.id.toggle_layer_opt1_switch);
        nonVelveniaToggleControl = v.findViewById(R.id.toggle_layer_opt2_switch);
        okButton = v.findViewById(R.id.toggle_layer_ok_button);
        closedHintButton = v.findViewById(R.id.toggle_layer_opt1_info_button);
        nonHintButton = v.findViewById(R.id.toggle_layer_opt2_info_button);

        // Hint visibility is not saved, so both hints always start collapsed.
        closedVelveniaHint.setVisibility(View.GONE);
        nonVelveniaHint.setVisibility(View.GONE);
        // These calls happen before prepareViewEvents attaches the change listeners, so setting
        // the initial state does not trigger updateMap.
        closedVelveniaToggleControl.setChecked(closedVelveniaToggle);
        nonVelveniaToggleControl.setChecked(nonVelveniaToggle);
    }


    /**
     * Setups events for views.
     */
    private void prepareViewEvents() {
        okButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishDialog();
            }
        });

        closedHintButton.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the other hint first means at most one hint is visible at a time; tapping
                // the same button again collapses its hint.
                nonVelveniaHint.setVisibility(View.GONE);

                if (closedVelveniaHint.getVisibility() == View.GONE) {
                    closedVelveniaHint.setVisibility(View.VISIBLE);
                } else {
                    closedVelveniaHint.setVisibility(View.GONE);
                }
            }
        });

        nonHintButton.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the closed hint handler, with the roles of the two hints swapped.
                closedVelveniaHint.setVisibility(View.GONE);

                if (nonVelveniaHint.getVisibility() == View.GONE) {
                    nonVelveniaHint.setVisibility(View.VISIBLE);
                } else {
                    nonVelveniaHint.setVisibility(View.GONE);
                }
            }
        });

        closedVelveniaToggleControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every user change updates the field first, so a later save captures it, then
                // calls updateMap.
                closedVelveniaToggle = isChecked;
                updateMap();
            }
        });

        nonVelveniaToggleControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                nonVelveniaToggle = isChecked;
                updateMap();
            }
        });
    }


    private void updateMap() {
        FragmentActivity activity = getActivity();
        MainActivity mainActivity = null;

        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
        }
    }

    private void finishDialog() {
        FragmentActivity activity = getActivity();

        // If the dialog is hosted by any other activity, OK does nothing and the dialog stays
        // open.
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            // Removal is by tag string, so it only finds this dialog if it was added under
            // "toggleLayers".
            mainActivity.removeFragmentByTag("toggleLayers");
        }
    }
}
