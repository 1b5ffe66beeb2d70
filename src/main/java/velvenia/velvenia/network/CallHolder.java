package velvenia.velvenia.network;

import okhttp3.Call;
import okhttp3.Callback;

/**
 * Holds the current call of a repeated request. An OkHttp Call runs only once, so cloneCall swaps
 * in a fresh copy before each enqueue; cancel stops the current call and marks the holder, so no
 * further copy is polled.
 */
public class CallHolder {
    private Call call;
    private boolean canceled = false;

    public CallHolder(Call call) {
        this.call = call;
    }

    public synchronized void cloneCall() {
        call = call.clone();
        // A copy made after cancel is cancelled at once, so its enqueue fails with "Canceled".
        if (canceled) {
            call.cancel();
        }
    }

    public synchronized void enqueue(Callback callback) {
        call.enqueue(callback);
    }

    public synchronized boolean isCanceled() {
        return canceled;
    }

    public synchronized void cancel() {
        canceled = true;
        call.cancel();
    }
}
