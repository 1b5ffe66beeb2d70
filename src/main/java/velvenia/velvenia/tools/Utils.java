/*
 * Static helpers that read a raw resource into one string, parse that text into an org.json
 * object, and turn a Gson tree into an org.json object.
 */
package velvenia.velvenia.tools;

import android.content.Context;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Returns null both when the resource can't be read and when its text isn't valid JSON, so
     * callers can't tell those two cases apart.
     */
    public static JSONObject readJsonFile(Context context, int id) {
        try {

            String content = readFile(context, id);
            if (content == null) {
                return null;
            }
            return new JSONObject(content);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String readFile(Context context, int id) {
        try (InputStream inputStream = context.getResources().openRawResource(id)) {
            // The \A pattern matches only at the start of input, so next() returns the whole
            // stream as one token.
            return new Scanner(inputStream).useDelimiter("\\A").next();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Goes through JSON text; any failure, including a null argument, yields an empty object
     * rather than null.
     */
    public static JSONObject GsonToJSON(JsonObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
