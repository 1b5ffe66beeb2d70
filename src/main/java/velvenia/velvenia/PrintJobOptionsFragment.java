/*
 * Drives the print options panel of PrintJobActivity: copies stepper, page range, duplex and color
 * switches. onCreateView only inflates and looks up views. setVelveniaData must then supply the
 * document and the saved copy count, fill the labels and attach the listeners, which write into
 * the document. Each change updates the document and asks printJobActivity to recompute pages and
 * price. updateViewsState enables the controls the chosen printer supports and greys the labels
 * through setViewColor when disabled.
 */
package velvenia.velvenia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import velvenia.velvenia.model.VelveniaDocument;
import velvenia.velvenia.model.PrinterData;

/**
 * Handles info necessary print job related interface controls
 */
public class PrintJobOptionsFragment extends Fragment
{
    /**
     * Read from the bundle in setVelveniaData; the listeners change it in place before passing it
     * to updatePagesAndPrice.
     */
    private VelveniaDocument document;
    /**
     * Stays null unless the inflating context is a PrintJobActivity; the callbacks use it without
     * a null check.
     */
    private PrintJobActivity printJobActivity;
    private LinearLayout rootView;
    private LinearLayout buttonPageRange;

    private SwitchCompat switchDuplex;
    private SwitchCompat switchColor;

    private TextView textCopies;
    private TextView textPageRange;

    private TextView textDuplexValue;
    private TextView textColorValue;

    private RelativeLayout buttonSelectNumberOfCopies;

    private ImageView imageViewStepperMinus;
    private ImageView imageViewStepperPlus;

    private RelativeLayout layoutDuplexSelector;
    private RelativeLayout layoutColorSelector;

    /**
     * Mirrors the document's copy count. The minus stepper keeps it at least 1, and
     * setVelveniaData overwrites it from the bundle.
     */
    private int copiesCount = 1;


    /**
     * Value labels that setViewColor paints with the secondary color; every other TextView gets
     * the primary color.
     */
    private final int[] subHeaderIdList = { R.id.printJobSettingsCopiesCount,
                                            R.id.printJobSettingsRangeValue,
                                            R.id.printJobSettingsBothSidesValue,
                                            R.id.printJobSettingsInColorValue };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is not attached here; the fragment manager adds the returned root to the
        // container.
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_print_job_options, container, false);
        if(rootView.getContext() instanceof PrintJobActivity) {
            printJobActivity = (PrintJobActivity)rootView.getContext();
        }

        textCopies = rootView.findViewById(R.id.printJobSettingsCopiesCount);
        textPageRange = rootView.findViewById(R.id.printJobSettingsRangeValue);
        textDuplexValue = rootView.findViewById(R.id.printJobSettingsBothSidesValue);
        textColorValue = rootView.findViewById(R.id.printJobSettingsInColorValue);

        switchColor = rootView.findViewById(R.id.printJobSettingsInColorSelector);

        layoutDuplexSelector = rootView.findViewById(R.id.printJobSettingsBothSidesSelector);
        layoutColorSelector = rootView.findViewById(R.id.printJobSettingsColorSelector);
        switchDuplex = rootView.findViewById(R.id.printJobSettingsBothSidesSwitch);
        buttonPageRange = rootView.findViewById(R.id.printJobSettingsRangeSelector);

        buttonSelectNumberOfCopies = rootView.findViewById(R.id.print_job_select_number_of_copies);

        imageViewStepperMinus = rootView.findViewById(R.id.print_job_options_stepper_minus);
        imageViewStepperPlus = rootView.findViewById(R.id.print_job_options_stepper_plus);

        return rootView;
    }

    /**
     * Call this after onCreateView because it touches the views. prepareViewContent runs before
     * setEvents, so the initial labels are set before any listener exists.
     */
    public void setVelveniaData(Bundle printJobBundle)
    {
        this.document = printJobBundle.getParcelable("VELVENIA_DOCUMENT");
        // Bundle.getInt returns 0 when the key is absent, and 0 is then shown as the copy count.
        copiesCount = printJobBundle.getInt("SAVED_COPIES_COUNT");
        prepareViewContent();
        setEvents();
    }

    /**
     * When state is true, printer must be non-null. updateSwitches may still leave a switch
     * disabled when the printer lacks that option.
     */
    public void updateViewsState(boolean state, PrinterData printer)
    {
        buttonSelectNumberOfCopies.setEnabled(state);
        buttonPageRange.setEnabled(state);

        imageViewStepperMinus.setEnabled(state);
        imageViewStepperPlus.setEnabled(state);

        if(state)
        {
            layoutDuplexSelector.setEnabled(true);
            layoutColorSelector.setEnabled(true);

            // updateSwitches returns early when the fragment is not added, leaving the switches as
            // they were while their rows are enabled.
            updateSwitches(printer.isDuplexPossible(), printer.isDuplexDefault(),
                           printer.isColorPossible(), printer.isBlackWhitePossible(), printer.isColorDefault());

            setViewColor(rootView, ContextCompat.getColor(rootView.getContext(), R.color.VelveniaBlack),
                                   ContextCompat.getColor(rootView.getContext(), R.color.VelveniaDarkGray));
        }
        else
        {
            layoutDuplexSelector.setEnabled(false);
            layoutColorSelector.setEnabled(false);

            switchColor.setEnabled(false);
            switchDuplex.setEnabled(false);

            setViewColor(rootView, ContextCompat.getColor(rootView.getContext(), R.color.VelveniaGray),
                                   ContextCompat.getColor(rootView.getContext(), R.color.VelveniaGray));
        }
    }

    /**
     * Used to change label colors based on it's info relevant state
     */
    private void setViewColor(ViewGroup viewGroup, int primaryColor, int secondaryColor)
    {
        if(viewGroup == null)
            return;

        // Walks the tree depth first, so TextViews nested at any level are recolored.
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                setViewColor((ViewGroup) child, primaryColor, secondaryColor);
            }

            // Example: the copies count label's id is in subHeaderIdList and gets the secondary
            // color, while its heading gets the primary color.
            if (child instanceof TextView)
            {
                TextView textView = (TextView) child;
                int childViewId = textView.getId();

                boolean isSecondayColor = false;
                for (int j = 0; j < subHeaderIdList.length; j++)
                {
                    if(subHeaderIdList[j] == childViewId) {
                        isSecondayColor = true;
                        break;
                    }
                }

                if(isSecondayColor) {
                    textView.setTextColor(secondaryColor);
                }
                else {
                    textView.setTextColor(primaryColor);
                }
            }
        }
    }

    /**
     * Initial setup of the views
     */
    private void prepareViewContent()
    {
        // The labels are filled before the document checks, so the copy count shows even when the
        // document is missing.
        textCopies.setText(Integer.toString(copiesCount));
        updatePageRangeText();

        // This return only leaves this method; setVelveniaData still calls setEvents afterwards.
        if(document == null)
        {
            printJobActivity.cancelWithCompatibilityErrorDialog();
            return;
        }

        if(document.getExtension() == null)
        {
            printJobActivity.cancelWithCompatibilityErrorDialog();
            return;
        }

        // Only a PDF document triggers the activity's control and price refresh here; other
        // extensions fall through with no further step.
        if(document.getExtension().equals("application/pdf"))
        {
            printJobActivity.updateDocumentControlsState();
            printJobActivity.updatePrintButtonAndPriceState();
        }
    }

    /**
     * Event triggers for interface logic
     */
    private void setEvents()
    {
        // No upper limit on copies. Each change copies the count into the document and asks the
        // activity to recompute.
        imageViewStepperPlus.setOnClickListener(v ->
        {
            copiesCount++;
            textCopies.setText(Integer.toString(copiesCount));
            document.setNumberOfCopies(copiesCount);
            printJobActivity.updatePagesAndPrice(document);
        });

        imageViewStepperMinus.setOnClickListener(v ->
        {
            // At one copy, taps are ignored.
            if(copiesCount > 1) {
                copiesCount--;
                textCopies.setText(Integer.toString(copiesCount));
                document.setNumberOfCopies(copiesCount);
                printJobActivity.updatePagesAndPrice(document);
            }
        });

        buttonPageRange.setOnClickListener(v ->
        {
            printJobActivity.showCustomDialog("range_selection");
        });

        // Tapping the row toggles the switch only when it is enabled; the toggle then fires the
        // checked-change listener below.
        layoutDuplexSelector.setOnClickListener(v ->
        {
            if(switchDuplex.isEnabled())
                switchDuplex.setChecked(!switchDuplex.isChecked());
        });

        layoutColorSelector.setOnClickListener(v ->
        {
            if(switchColor.isEnabled())
                switchColor.setChecked(!switchColor.isChecked());
        });

        // Also fires on a setChecked that changes the state from updateSwitches or
        // updateViewsWithPrintJobInfo, so the document and price follow those changes too.
        switchDuplex.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            if (isChecked)
            {
                textDuplexValue.setText(getResources().getString(R.string.yes));
                document.setPrintInDuplex(true);
            }
            else
            {
                textDuplexValue.setText(getResources().getString(R.string.no));
                document.setPrintInDuplex(false);
            }
            printJobActivity.updatePagesAndPrice(document);
        });

        switchColor.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            if (isChecked)
            {
                textColorValue.setText(getResources().getString(R.string.yes));
                document.setPrintInColor(true);
            }
            else
            {
                textColorValue.setText(getResources().getString(R.string.no));
                document.setPrintInColor(false);
            }
            printJobActivity.updatePagesAndPrice(document);
        });
    }

    /**
     * Page Range selection results in updating view info with appropriate data,
     * showing all pages when the whole document is selected
     */
    private void updatePageRangeText()
    {
        // Example for a 10-page document: a range of 1 to 10 shows "all", 3 to 3 shows "3", and 2
        // to 5 shows "2 <to> 5". A page count of 0 also shows "all".
        if (textPageRange == null)
            return;
        else if (document == null)
            return;
        else if (document.getOriginalPageCount() == 0 || (document.getPageRangeStart() == 1 && document.getPageRangeStop() == document.getOriginalPageCount()))
            textPageRange.setText(getString(R.string.all));
        else if (document.getPageRangeStart() == document.getPageRangeStop())
            textPageRange.setText(Integer.toString(document.getPageRangeStart()));
        else
        {
            String from = Integer.toString(document.getPageRangeStart());
            String to = Integer.toString(document.getPageRangeStop());
            textPageRange.setText(from + " " + getString(R.string.to) + " " + to);
        }
    }

    /**
     * The label, copiesCount and the document copies take the given count, so the next stepper
     * tap counts from it.
     */
    public void updateViewsWithPrintJobInfo(int copies, boolean colors)
    {
        // The count is not clamped here. setChecked fires the color listener only if the state
        // actually changes.
        copiesCount = copies;
        document.setNumberOfCopies(copies);
        textCopies.setText(Integer.toString(copies));
        switchColor.setChecked(colors);
    }

    /**
     * Fills all colors related switches with valued and based on their state assigns the state of views depending of them
     * @param isDuplexAvailable       Whether two-sided printing is possible
     * @param isDuplexRecommended     Whether two-sided printing should be used by default
     * @param isColorAvailable        Whether color printing is possible for the current printer at all
     * @param isBlackWhiteAvailable   Whether black and white printing is possible for the current printer
     * @param isColorRecommended      Whether printing in color should be used by default
     */
    private void updateSwitches(boolean isDuplexAvailable, boolean isDuplexRecommended, boolean isColorAvailable, boolean isBlackWhiteAvailable, boolean isColorRecommended)
    {
        // Returns early when not attached, because getString needs the fragment's resources.
        if (!this.isAdded())
            return;

        String trueString = getString(R.string.yes);
        String falseString = getString(R.string.no);
        String naString = getString(R.string.NA);

        // Without duplex support the switch is disabled, unchecked and labelled N/A.
        switchDuplex.setEnabled(isDuplexAvailable);
        if (isDuplexAvailable)
        {
            switchDuplex.setChecked(isDuplexRecommended);
            textDuplexValue.setText(isDuplexRecommended ? trueString : falseString);
        }
        else
        {
            switchDuplex.setChecked(false);
            textDuplexValue.setText(naString);
        }

        //color
        switchColor.setEnabled(isColorAvailable && isBlackWhiteAvailable);
        // The color switch is enabled only when both color and black-and-white are possible.
        // Example: color true and black-and-white false gives a disabled switch, checked and
        // labelled yes. Color false gives a disabled switch, unchecked and labelled N/A.
        if (isColorAvailable && !isBlackWhiteAvailable)
        {
            switchColor.setChecked(true);
            textColorValue.setText(trueString);
        }
        else if (isColorAvailable)
        {
            switchColor.setChecked(isColorRecommended);
            textColorValue.setText(isColorRecommended ? trueString : falseString);
        }
        else
        {
            switchColor.setChecked(false);
            textColorValue.setText(naString);
        }
    }
}
