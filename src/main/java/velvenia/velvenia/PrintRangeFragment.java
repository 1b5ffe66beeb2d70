/*
 * Dialog that lets the user pick a first and last page with two seek bars and reports the choice
 * to PrintJobActivity. Page numbers start at 1 while seek bar progress starts at 0, so each
 * progress value is the page number minus minValueForSeekBar. For a 10-page document both bars get
 * a max of 9, and page 3 sits at progress 2. Starting values come from the arguments, or from the
 * saved slider progress after recreation. The slider listener keeps start no greater than end and
 * rewrites the description after each accepted move, and OK passes the range to
 * updatePageRangeText before the fragment is removed.
 */
package velvenia.velvenia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Dialog for selecting the print-range
 */
public class PrintRangeFragment extends DialogFragment {
    public static final String RESULT_FIRST_PAGE_NUMBER = "resFirstPageNum";
    public static final String RESULT_LAST_PAGE_NUMBER = "resLastPageNum";

    /**
     * Lowest page number: subtracting it turns a page number into seek bar progress, and adding it
     * turns progress back into a page.
     */
    private final int minValueForSeekBar = 1;
    private final String savedStartSliderProgress = "startSliderProgress";
    private final String savedEndSliderProgress = "endSliderProgress";
    private final String savedPages = "pages";

    private SeekBar startSlider;
    private SeekBar endSlider;
    private SeekBar.OnSeekBarChangeListener seekBarController;
    private TextView rangeDescription;
    private Button buttonOk;
    private Button buttonCancel;
    private StringBuilder rangeDescriptionStringBuilder;

    private int pages;
    private int firstPageNumber;
    private int lastPageNumber;

    public PrintRangeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_print_range, container);

        rangeDescriptionStringBuilder = new StringBuilder();

        // Fetching saved data
        if (savedInstanceState != null) {
            pages = savedInstanceState.getInt(savedPages);
            // The saved values are slider progress, so one is added to get page numbers back; a
            // saved end progress of 6, for example, restores page 7.
            firstPageNumber = savedInstanceState.getInt(savedStartSliderProgress) + 1;
            lastPageNumber = savedInstanceState.getInt(savedEndSliderProgress) + 1;
        } else {
            Bundle args = this.getArguments();
            // Missing arguments give a one-page document, with first page 1 and last page equal to
            // the page count.
            pages = args.getInt("VELVENIA_DOCUMENT_PAGES", minValueForSeekBar);
            firstPageNumber = args.getInt(RESULT_FIRST_PAGE_NUMBER, 1);
            lastPageNumber = args.getInt(RESULT_LAST_PAGE_NUMBER, pages);
        }

        // Prepare the view content and events
        initiateViews(view);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save data on view
        outState.putInt(savedStartSliderProgress, startSlider.getProgress());
        outState.putInt(savedEndSliderProgress, endSlider.getProgress());
        outState.putInt(savedPages, pages);

        super.onSaveInstanceState(outState);
    }

    private void initiateViews(View view) {
        createViews(view);
        prepareViewContent();
        prepareViewEvents();
    }

    private void createViews(View view) {
        // Find view components
        startSlider = view.findViewById(R.id.select_range_slider_start);
        endSlider = view.findViewById(R.id.select_range_slider_end);
        rangeDescription = view.findViewById(R.id.select_range_selection);
        buttonOk = view.findViewById(R.id.select_range_ok);
        buttonCancel = view.findViewById(R.id.select_range_cancel);
    }

    private void prepareViewContent() {
        // For documents with at least one page
        if (minValueForSeekBar <= pages) {
            startSlider.setMax(pages - minValueForSeekBar);
            if (firstPageNumber != minValueForSeekBar) {
                // Both branches give firstPageNumber minus one; the else branch simply writes that
                // value, 0, directly.
                startSlider.setProgress(firstPageNumber - minValueForSeekBar);
            } else {
                startSlider.setProgress(0);
            }

            // for documents with one page
            if (firstPageNumber == minValueForSeekBar && pages == minValueForSeekBar && lastPageNumber == minValueForSeekBar) {
                endSlider.setMax(pages - minValueForSeekBar);
                endSlider.setProgress(pages - minValueForSeekBar);
                endSlider.setEnabled(false);

                startSlider.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress_disabled));
                endSlider.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress_disabled));

                String pageDescription = minValueForSeekBar + " " + getResources().getString(R.string.page);
                rangeDescription.setText(pageDescription);

                return;
            }

            endSlider.setMax(pages - minValueForSeekBar);
            // As with the start bar, both branches give lastPageNumber minus one; 10 pages with
            // last page 10, for example, gives progress 9.
            if (lastPageNumber != pages) {
                endSlider.setProgress(lastPageNumber - minValueForSeekBar);
            } else {
                endSlider.setProgress(pages - minValueForSeekBar);
            }

            updateRangeDescription();
        }
    }

    private void prepareViewEvents() {
        seekBarController = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are handled here; the setProgress calls below that snap a bar
                // back report fromUser as false, so they do not re-enter this logic.
                if (fromUser) {
                    if (seekBar.equals(startSlider)) {
                        // A start drag past the end bar is undone by restoring the last accepted
                        // first page. With the end bar at progress 4 (page 5), dragging start to 6
                        // puts it back where it was and leaves firstPageNumber unchanged.
                        if (progress <= endSlider.getProgress()) {
                            firstPageNumber = progress + minValueForSeekBar;
                            updateRangeDescription();
                        } else {
                            startSlider.setProgress(firstPageNumber - minValueForSeekBar);
                        }
                    } else if (seekBar.equals(endSlider)) {
                        // Same rule for the end bar: it may not go below the start bar.
                        if (startSlider.getProgress() <= progress) {
                            lastPageNumber = progress + minValueForSeekBar;
                            updateRangeDescription();
                        } else {
                            endSlider.setProgress(lastPageNumber - minValueForSeekBar);
                        }
                    }
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };

        startSlider.setOnSeekBarChangeListener(seekBarController);
        endSlider.setOnSeekBarChangeListener(seekBarController);

        // Set listener for the cancel button
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finishDialog(false);
            }
        });

        // Set listener for the ok button
        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finishDialog(true);
            }
        });
    }

    private void updateRangeDescription() {
        // Delete old text
        rangeDescriptionStringBuilder.setLength(0);

        // The range selection is all pages
        if (firstPageNumber == minValueForSeekBar && lastPageNumber == pages) {
            rangeDescriptionStringBuilder.append(getResources().getString(R.string.all));
        } else {
            // The range selection is a range
            if (lastPageNumber - firstPageNumber > 0) {
                rangeDescriptionStringBuilder.append(getResources().getString(R.string.pages_for_range_desc));
                rangeDescriptionStringBuilder.append(" ");
                rangeDescriptionStringBuilder.append(firstPageNumber);
                rangeDescriptionStringBuilder.append(" ");
                rangeDescriptionStringBuilder.append(getResources().getString(R.string.to));
                rangeDescriptionStringBuilder.append(" ");
                rangeDescriptionStringBuilder.append(lastPageNumber);
            } else {
                rangeDescriptionStringBuilder.append(getResources().getString(R.string.page));
                rangeDescriptionStringBuilder.append(" ");
                rangeDescriptionStringBuilder.append(firstPageNumber);
            }
        }

        // Capitalise the first letter
        rangeDescriptionStringBuilder.replace(0, 1, rangeDescriptionStringBuilder.substring(0, 1).toUpperCase());

        // Display the new text
        rangeDescription.setText(rangeDescriptionStringBuilder.toString());
    }

    /**
     * Remove this fragment
     *
     * @param confirmed sets if range selection was accepted or canceled
     */
    private void finishDialog(Boolean confirmed) {
        FragmentActivity activity = getActivity();
        // With any other host activity the dialog is not removed.
        if (activity instanceof PrintJobActivity) {
            PrintJobActivity activityRef = (PrintJobActivity) activity;
            if (confirmed) {
                // Only a confirmed choice is sent to the activity; cancel sends nothing before the
                // removal.
                activityRef.updatePageRangeText(firstPageNumber, lastPageNumber);
            }
            activityRef.removeFragmentByTag("range_selection");
        }
    }
}
