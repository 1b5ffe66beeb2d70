/*
 * Wraps a Gson JsonObject of connector settings, reads single values from it by JsonPath
 * expressions, and passes through a Parcel as one JSON string that the parcel constructor parses
 * back into an object.
 */
package velvenia.velvenia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;

public class Connector implements Parcelable {

    private final JsonObject json;

    public Connector(JsonObject json) {
        this.json = json;
    }

    public String getPublicKeyId() {
        return readJsonString("$.publicKeyId");
    }

    public boolean getEncryptionEnabled() {
        return readJsonBoolean("$.encryptionEnabled");
    }

    protected Connector(Parcel incoming) {
        json = new JsonParser().parse(incoming.readString()).getAsJsonObject();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Connector> CREATOR = new Creator<Connector>() {
        @Override
        public Connector createFromParcel(Parcel in) {
            return new Connector(in);
        }

        @Override
        public Connector[] newArray(int size) {
            return new Connector[size];
        }
    };

    private String readJsonString(String path) {
        try {
            // Serializes the whole object and lets JsonPath parse it on every call; a missing path
            // yields "" instead of an exception, but only PathNotFoundException is caught, so
            // other failures still propagate.
            return JsonPath.read(json.toString(), path);
        } catch (PathNotFoundException exc) {
            return "";
        }
    }

    private boolean readJsonBoolean(String path) {
        try {
            // Same pattern as readJsonString, with false as the fallback when the path is missing.
            return JsonPath.read(json.toString(), path);
        } catch (PathNotFoundException exc) {
            return false;
        }
    }



}
