/*
 * Callback for an asynchronous result where only failure must be handled; success and cancellation
 * default to doing nothing.
 */
package velvenia.velvenia.tools;

public interface ResultCallback<T> {

    void onFailure(Exception exception);

    default void onSuccess(T result) {

    }

    default void onCancel() {

    }

}
