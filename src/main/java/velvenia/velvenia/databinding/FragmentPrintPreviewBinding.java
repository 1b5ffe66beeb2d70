/*
 * Binds the print preview layout, whose RelativeLayout root holds a single PdfRendererView from
 * the com.rajat.pdfviewer library. inflate either leaves the view unattached or adds it to the
 * given parent. bind fails with an exception naming preview_pdf_view if that child is absent.
 */
package velvenia.velvenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rajat.pdfviewer.PdfRendererView;

import velvenia.velvenia.R;

public final class FragmentPrintPreviewBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final PdfRendererView previewPdfView;

    private FragmentPrintPreviewBinding(@NonNull RelativeLayout rootView,
            @NonNull PdfRendererView previewPdfView) {
        this.rootView = rootView;
        this.previewPdfView = previewPdfView;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPrintPreviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPrintPreviewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching, so the layout root, not the parent, is returned. A given
        // parent only supplies layout parameters, and it must be non-null when attachToParent is
        // true.
        View root = inflater.inflate(R.layout.fragment_print_preview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPrintPreviewBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.preview_pdf_view;
            PdfRendererView previewPdfView = ViewBindings.findChildViewById(rootView, id);
            if (previewPdfView == null) {
                break missingId;
            }

            // The root is cast to RelativeLayout, so a layout whose top element has another type
            // throws a ClassCastException here.
            return new FragmentPrintPreviewBinding((RelativeLayout) rootView, previewPdfView);
        }
        // Reached only when the single lookup failed, so id is always R.id.preview_pdf_view at
        // this point.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
