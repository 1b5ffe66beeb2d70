/*
 * Builds the JSON body for a print job from an order session result, a document and printer data.
 * The public constructor pulls the paytype and its vendor object from the order session and
 * delegates to the private one. That constructor assembles a ticket of colour, copies, page range,
 * duplex and media size. It then adds the title, a document reference and both payment objects to
 * resultObj.
 */
package velvenia.velvenia.model.payloads.models;

import android.util.Log;

import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import velvenia.velvenia.contentManagement.FileManager;
import velvenia.velvenia.model.VelveniaDocument;
import velvenia.velvenia.model.PrinterData;
import velvenia.velvenia.model.Range;
import velvenia.velvenia.model.payloads.OrderSessionResult;
import velvenia.velvenia.network.NetworkAdapter;
import velvenia.velvenia.tools.Utils;

public class PrintJobTicket {

    /**
     * Filled once by the constructor and read directly by callers; the reference is final but its
     * contents stay mutable.
     */
    public final JSONObject resultObj=new JSONObject();

    private PrintJobTicket(JsonObject payment, JsonObject paymentParams, VelveniaDocument document, PrinterData printerData) {

        JSONObject ticketObj = new JSONObject();
        JSONObject colorObj = new JSONObject();
        JSONObject dupeObj = new JSONObject();
        JSONObject copiesObj = new JSONObject();
        JSONObject pageRangeObj = new JSONObject();
        JSONObject printObj = new JSONObject();
        JSONArray intervalArr = new JSONArray();
        JSONObject intervalObj = new JSONObject();
        try {
            //put the copies in the json object
            copiesObj.put("copies", document.getNumberOfCopies());

            //if the document should be printed in color
            if (document.isPrintInColor()) {
                // pick color option
                colorObj.put("type", printerData.getColorType());

            } else {
                //else pick black type
                colorObj.put("type", printerData.getBlackType());
            }

            // if should be printed in duplex print in duplex
            if(document.isPrintInDuplex()){
                // Duplex is sent as an integer type: 1 for duplex, 0 for single-sided.
                dupeObj.put("type",1);
            }
            else{
                dupeObj.put("type",0);
            }

            // the truncated page range is sent as the interval
            Range pageRange = document.getTruncatedPageRange();
            intervalObj.put("start", pageRange.getMin());
            intervalObj.put("end", pageRange.getMax());
            // The interval array carries a single entry, so a range of 2 to 5 becomes one object
            // with start 2 and end 5.
            intervalArr.put(intervalObj);
            pageRangeObj.put("interval", intervalArr);

            printObj.put("color", colorObj);
            printObj.put("copies", copiesObj);
            printObj.put("page_range", pageRangeObj);
            printObj.put("duplex", dupeObj);

            printObj.put("media_size", printerData.getMediaSizeObj());
            ticketObj.put("version", "1.0");
            ticketObj.put("print", printObj);
            resultObj.put("ticket", ticketObj);
            resultObj.put("title", document.getTitle());
            // legacy mode sends the remote URL instead of the PDF file id
            if (NetworkAdapter.isLegacyMode()) {
                resultObj.put("url", document.getRemoteUrl());
            }
            else {
                resultObj.put("pdfFileId", FileManager.getInstance().metaData.pdfFileId);
            }

            resultObj.put("payment", Utils.GsonToJSON(payment));
            resultObj.put("paymentParams", Utils.GsonToJSON(paymentParams));
        } catch (JSONException exp) {
            // The error is only printed, so building stops at the failing key and the object is
            // still logged and kept partly built.
            exp.printStackTrace();
        }
        // Logs the finished body under the tag json at info level.
        Log.i("json", resultObj.toString());
    }

    public PrintJobTicket(OrderSessionResult orderSessionResult, VelveniaDocument document, PrinterData printerData) {
        // Passes the whole paytype as payment and its vendor object as paymentParams; needs a
        // result from fromJSON, since otherwise paytype is null and getPaytypeVendor throws.
        this(orderSessionResult.getPaytype(), orderSessionResult.getPaytypeVendor(), document, printerData);
    }
}
