/*
 * Stand-in for com.rajat.pdfviewer.PdfRendererView of the pdfviewer library, which no registry
 * here serves. It has the members PrintPreviewFragment calls: initWithFile opens the PDF with the
 * platform's PdfRenderer and shows each page it can draw as an image in a vertical scroll list;
 * closePdfRender releases the document again. Pages it cannot draw are not shown.
 */
package com.rajat.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.rajat.pdfviewer.util.CacheStrategy;

import java.io.File;
import java.io.IOException;

public class PdfRendererView extends FrameLayout {
    private static final String TAG = "PdfRendererView";

    /**
     * Holds one ImageView per drawn page, in page order.
     */
    private final LinearLayout pageList;
    private ParcelFileDescriptor fileDescriptor;
    private PdfRenderer renderer;
    private int totalPageCount;

    public PdfRendererView(Context context) {
        this(context, null);
    }

    public PdfRendererView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ScrollView scrollView = new ScrollView(context);
        pageList = new LinearLayout(context);
        pageList.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(pageList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Opens the file and draws its pages at the screen's width. A document opened earlier is
     * closed first. Pages are drawn until the first one that fails.
     */
    public void initWithFile(File file, CacheStrategy cacheStrategy) {
        closePdfRender();
        try {
            fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(fileDescriptor);
            totalPageCount = renderer.getPageCount();
            Log.d(TAG, "Opened " + file.getName() + " with " + totalPageCount + " pages");
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < totalPageCount; i++) {
                Bitmap bitmap;
                // The renderer refuses to close while a page is open, so the page is closed even
                // when drawing it fails.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(),
                            Bitmap.Config.ARGB_8888);
                    // Pages are drawn on white, as on paper.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                }
                ImageView pageView = new ImageView(getContext());
                pageView.setAdjustViewBounds(true);
                pageView.setImageBitmap(bitmap);
                pageList.addView(pageView);
            }
        } catch (IOException | RuntimeException e) {
            Log.d(TAG, "Cannot render " + file + ": " + e);
        }
    }

    /**
     * Removes the drawn pages and closes the document, if one is open.
     */
    public void closePdfRender() {
        pageList.removeAllViews();
        totalPageCount = 0;
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (fileDescriptor != null) {
            try {
                fileDescriptor.close();
            } catch (IOException e) {
                Log.d(TAG, "Cannot close the document: " + e);
            }
            fileDescriptor = null;
        }
    }
}
