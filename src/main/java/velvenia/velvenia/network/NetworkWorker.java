/*
 * Base for network jobs that report progress and a final result to registered listeners, holding a
 * non-null Android context for subclasses. Progress goes to every listener, and completion goes to
 * every listener before the list is emptied.
 */
package velvenia.velvenia.network;

import android.content.Context;

import java.util.ArrayList;
import java.util.Objects;

abstract class NetworkWorker {
    private ArrayList<UpdateListener> listeners = new ArrayList<>();

    protected Context context;

    public NetworkWorker(Context context) {
        this.context = Objects.requireNonNull(context);
    }

    public void setOnUpdateListener(UpdateListener listener) {
        listeners.add(listener);
    }

    protected void sendUpdateToListeners(int percent, String step) {
        for (UpdateListener listener : listeners) {
            listener.onProgressChange(percent, step);
        }
    }

    protected void sendCompletedToListeners(boolean wasSuccessful, int statusCode) {
        for (UpdateListener listener : listeners) {
            listener.onComplete(wasSuccessful, statusCode);
        }
        // Each listener hears completion at most once per registration and must be added again for
        // a later run.
        listeners.clear();
    }

    protected int fileUploadChunks(int size) {
        // One chunk per 128000 bytes, at least one
        int parts = size / (128 * 1000);
        // Integer division floors, so 300000 bytes gives 2 chunks, while 100000 gives 0, which is
        // raised to 1.
        return Math.max(parts, 1);
    }

    public interface UpdateListener {
        void onProgressChange(int percent, String step);

        void onComplete(boolean wasSuccessful, int statusCode);
    }
}
