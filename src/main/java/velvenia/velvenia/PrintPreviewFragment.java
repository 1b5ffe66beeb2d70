/*
 * Shows a PDF preview of the document being printed, in grayscale unless the hosting
 * PrintJobActivity's document prints in color. The file path and page range arrive as arguments
 * and are held in a local VelveniaDocument. In legacy network mode the preview file is that path;
 * otherwise it is the path FileManager reports as the preview. The range end from the last load is
 * remembered, so a later visibility change reloads the preview only if that end has changed. The
 * toolbar home button closes the renderer and asks the activity to remove the "show_preview"
 * fragment.
 */
package velvenia.velvenia;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.rajat.pdfviewer.PdfRendererView;
import com.rajat.pdfviewer.util.CacheStrategy;

import java.io.File;

import velvenia.velvenia.contentManagement.FileManager;
import velvenia.velvenia.model.VelveniaDocument;
import velvenia.velvenia.network.NetworkAdapter;

/**
 * Shows a preview of the document to print
 */
public class PrintPreviewFragment extends Fragment {
    public static final String RESOURCE_FILE_PATH = "preview_file_path";
    public static final String RESOURCE_PRINT_START = "preview_print_start";
    public static final String RESOURCE_PRINT_STOP = "preview_print_stop";

    private VelveniaDocument document;
    private PdfRendererView pdfView;
    /**
     * Page range end at the time of the last load; onHiddenChanged compares against it.
     */
    private int tempPageRangeEnd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_print_preview, container, false);

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Bundle args = this.getArguments();

        document = new VelveniaDocument();
        document.setPath(args.getString(RESOURCE_FILE_PATH));
        // Both bounds fall back to 1 when the arguments lack them.
        document.setPagesToPrint(args.getInt(RESOURCE_PRINT_START, 1), args.getInt(RESOURCE_PRINT_STOP, 1));

        pdfView = view.findViewById(R.id.preview_pdf_view);

        loadPdfView(getPreviewFile());

        tempPageRangeEnd = document.getPageRangeStop();

        return view;
    }

    private void loadPdfView(File file) {
        PrintJobActivity activity = (PrintJobActivity) getActivity();
        // With no PrintJobActivity host the argument is false, so the preview falls back to
        // grayscale.
        applyGrayscaleFilter(null != activity && activity.document.isPrintInColor());

        pdfView.initWithFile(file, CacheStrategy.MAXIMIZE_PERFORMANCE);
    }

    private void applyGrayscaleFilter(boolean printInColor) {
        if (!printInColor) {
            ColorMatrix cm = new ColorMatrix();
            // Saturation 0 removes all color, which makes the matrix a grayscale conversion.
            cm.setSaturation(0);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
            // Render through a hardware layer so the grayscale paint is applied
            pdfView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        } else {
            // Color printing removes the layer and its paint, which undoes an earlier grayscale
            // setting.
            pdfView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    private File getPreviewFile() {
        if (NetworkAdapter.isLegacyMode()) {
            return new File(document.getPath());
        } else {
            return new File(FileManager.getInstance().getPreviewPath());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finishFragment();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Called on both hide and show, but the preview reloads only when the range end differs
        // from the value recorded at the last load.
        if (document.getPageRangeStop() != tempPageRangeEnd) {
            loadPdfView(getPreviewFile());
            tempPageRangeEnd = document.getPageRangeStop();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pdfView.closePdfRender();
    }

    /**
     * Remove this fragmnent
     */
    private void finishFragment() {
        // Closed here before the removal request; onDestroyView also closes it.
        pdfView.closePdfRender();
        if (getActivity() instanceof PrintJobActivity) {
            PrintJobActivity activityRef = (PrintJobActivity) getActivity();
            activityRef.removeFragmentByTag("show_preview");
        }
    }
}
