/*
 * Shows a print order's breakdown in a dialog: page counts, range, copies, color and duplex
 * choices, and the start, per-page and total prices. onCreateView reads the transaction and
 * document from the fragment arguments. createOrderDetails then copies and derives the numbers
 * into fields, and drawOrderDetails writes them into the layout. The back button removes the
 * fragment through the host only when the host is OrderInfoActivity.
 */
package velvenia.velvenia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import velvenia.velvenia.model.VelveniaDocument;
import velvenia.velvenia.model.VelveniaTransaction;
import velvenia.velvenia.tools.Money;

public class OrderDetailsFragment extends DialogFragment {

    /**
     * Argument keys read in onCreateView.
     */
    public static final String RESOURCE_VELVENIA_TRANSACTION = "transaction";
    public static final String RESOURCE_VELVENIA_DOCUMENT = "document";

    //Member variables
    private VelveniaTransaction transaction;
    private VelveniaDocument document;

    private TextView documentSizeLabel;
    private TextView pageRangeLabel;
    private TextView copiesLabel;
    private TextView pagesPrintedLabel;
    private TextView colorLabel;
    private TextView duplexLabel;
    private TextView startPriceLabel;
    private TextView pagePriceLabel;
    private TextView totalPriceLabel;
    private TextView footerLabel;
    private Button backButton;

    /**
     * Boxed counts filled by createOrderDetails; drawOrderDetails unboxes them for its
     * comparisons.
     */
    private Integer documentSize;
    private Integer startPage;
    private Integer endPage;
    private Integer pagesToPrint;
    private Integer copies;
    private boolean printInColor;
    /**
     * Integer amounts that Money.formatPrice turns into text with the transaction's major/minor
     * unit factor.
     */
    private int startPrice;
    private int pagePrice;
    private int totalPrice;
    private boolean printInDuplex;
    private Integer includedPages;
    private Integer pageRangeSize;

    public static final int SENDER_ID = 1;

    /**
     * Finds the labels and fills them from fields computed earlier, so createOrderDetails must run
     * first.
     */
    private void drawOrderDetails(View fragView) {

        documentSizeLabel = fragView.findViewById(R.id.orderDetailsDokumentSizeValue);
        pageRangeLabel = fragView.findViewById(R.id.orderDetailsPageRangeValue);
        copiesLabel = fragView.findViewById(R.id.orderDetailsCopiesValue);
        pagesPrintedLabel = fragView.findViewById(R.id.orderDetailsPageNumberValue);
        colorLabel = fragView.findViewById(R.id.orderDetailsColorValue);
        duplexLabel = fragView.findViewById(R.id.orderDetailsDuplexValue);
        startPriceLabel = fragView.findViewById(R.id.orderDetailsStartPriceValue);
        pagePriceLabel = fragView.findViewById(R.id.orderDetailsPagePriceValue);
        totalPriceLabel = fragView.findViewById(R.id.orderDetailsTotalPriceValue);
        footerLabel = fragView.findViewById(R.id.orderDetailsFooterHint);
        backButton = fragView.findViewById(R.id.orderDetailsBackButton);

        fragView.findViewById(R.id.order_details_dialog_header)
                .setVisibility(View.VISIBLE);

        //Set values
        documentSizeLabel.setText(new StringBuilder().append(documentSize.toString()).append(" ")
                .append(documentSize > 1 ? getString(R.string.pages) : getString(R.string.page))
                .toString());

        // A one-page range reads Page N, and a wider one reads Pages N to M; for example, start 3
        // and stop 7 give Pages 3 to 7.
        pageRangeLabel.setText((pageRangeSize > 1 ?
                new StringBuilder().append(getString(R.string.pages)).append(" ")
                        .append(startPage.toString())
                        .append(" ")
                        .append(getString(R.string.to))
                        .append(" ")
                        .append(endPage.toString()) :
                new StringBuilder().append(getString(R.string.page))
                        .append(" ")
                        .append(startPage.toString())
        ).toString());

        copiesLabel.setText(copies.toString());
        pagesPrintedLabel.setText(pagesToPrint.toString());

        colorLabel.setText(printInColor ? getString(R.string.yes) : getString(R.string.no));
        duplexLabel.setText(printInDuplex ? getString(R.string.yes) : getString(R.string.no));
        // Each price is followed by a space and the currency.
        startPriceLabel.setText(Money.formatPrice(startPrice, transaction.getMajorMinorUnitFactor()) + " " + transaction.getCurrency());
        pagePriceLabel.setText(Money.formatPrice(pagePrice, transaction.getMajorMinorUnitFactor()) + " " + transaction.getCurrency());
        totalPriceLabel.setText(Money.formatPrice(totalPrice, transaction.getMajorMinorUnitFactor()) + " " + transaction.getCurrency());

        // The footer stays empty unless the start price includes pages. A count of 1 takes the
        // singular word, and 2 or more the plural.
        footerLabel.setText(
                includedPages > 0 ?
                        new StringBuilder().append(getString(R.string.start_price_includes)).append(" ")
                                .append(includedPages.toString()).append(" ")
                                .append(includedPages > 1 ? getString(R.string.pages) : getString(R.string.page))
                                .toString() :
                        "");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishFragment();
            }
        });
    }

    /**
     * The range is inclusive: start 3 and stop 7 give 5 pages, and with 2 copies pagesToPrint is
     * 10. Duplex does not change this count.
     */
    private void createOrderDetails() {
        documentSize = document.getOriginalPageCount();
        startPage = document.getPageRangeStart();
        endPage = document.getPageRangeStop();
        copies = document.getNumberOfCopies();

        //Compute values
        pageRangeSize = endPage - startPage + 1;
        pagesToPrint = copies * pageRangeSize;

        printInColor = document.isPrintInColor();
        printInDuplex = document.isPrintInDuplex();

        // Prices are taken from the transaction as given and are not recomputed from the counts.
        startPrice = transaction.getMinPrice();
        pagePrice = transaction.getPagePrice();
        totalPrice = transaction.getAmount();
        includedPages = transaction.getIncludedPages();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments are read each time the view is created, and both values are needed before the
        // details can be computed.
        View fragView = inflater.inflate(R.layout.fragment_order_details, container, false);
        Bundle arguments = getArguments();

        transaction = arguments.getParcelable(RESOURCE_VELVENIA_TRANSACTION);
        document = arguments.getParcelable(RESOURCE_VELVENIA_DOCUMENT);

        createOrderDetails();
        drawOrderDetails(fragView);

        return fragView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A no-title Holo light dialog with a minimum width.
        setStyle(DialogFragment.STYLE_NO_TITLE,
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    /**
     * Does nothing when the host is any activity other than OrderInfoActivity.
     */
    public void finishFragment() {
        if (getActivity() instanceof OrderInfoActivity) {
            ((OrderInfoActivity) getActivity()).removeFragment(this);
        }
    }
}
