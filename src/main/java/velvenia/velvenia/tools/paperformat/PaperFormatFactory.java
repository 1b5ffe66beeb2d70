/*
 * Reads a per-format size table from a raw JSON resource and converts between PaperFormat values
 * and VelveniaMediaSize objects built from the table's velvenia width and height. getInstance
 * keeps the first factory it builds, so the Context given on later calls is not used. Both
 * conversions need the map; if the resource can't be read it stays null.
 */
package velvenia.velvenia.tools.paperformat;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Map;

import velvenia.velvenia.R;
import velvenia.velvenia.tools.VelveniaMediaSize;
import velvenia.velvenia.tools.Utils;

public class PaperFormatFactory {
    private static PaperFormatFactory instance;

    private Map<PaperFormat, PaperFormatInfo> paperFormatInfoMap;

    public static PaperFormatFactory getInstance(Context context) {
        if (instance == null) {
            instance = new PaperFormatFactory(context);
        }
        return instance;
    }

    public PaperFormatFactory(Context context) {
        setPaperFormatMap(context);
    }

    private void setPaperFormatMap(Context context) {
        String fileContent = Utils.readFile(context, R.raw.paper_formats);
        if (fileContent == null) {
            return;
        }
        Gson gson = new Gson();
        // The TypeToken keeps the generic key and value types, so Gson turns each JSON key into
        // the PaperFormat constant of that name.
        Type type = new TypeToken<Map<PaperFormat, PaperFormatInfo>>() {}.getType();
        paperFormatInfoMap = gson.fromJson(fileContent, type);
    }

    public PaperFormat fromVelveniaMediaSize(VelveniaMediaSize velveniaMediaSize) {
        // Builds a media size for each format in declaration order and returns the first whose
        // equals matches the argument, so formats with equal sizes resolve to the earlier one; no
        // match throws RuntimeException.
        return Arrays.stream(PaperFormat.values()).filter(p -> toVelveniaMediaSize(p).equals(velveniaMediaSize)).findFirst().orElseThrow(() -> new RuntimeException("Paper format not found for velvenia media size " + velveniaMediaSize));
    }

    public VelveniaMediaSize toVelveniaMediaSize(PaperFormat paperFormat) {
        // A format missing from the table gives null here, and the next line then throws
        // NullPointerException.
        PaperFormatInfo paperFormatInfo = paperFormatInfoMap.get(paperFormat);
        return new VelveniaMediaSize(paperFormatInfo.velveniaWidthMicrons(), paperFormatInfo.velveniaHeightMicrons());
    }

}
