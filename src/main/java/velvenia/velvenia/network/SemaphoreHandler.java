/*
 * One-shot signal between threads: with no permits at the start, waitUntilDone blocks until
 * setDone releases one, or returns at once if setDone came first.
 */
package velvenia.velvenia.network;

import java.util.concurrent.Semaphore;

public class SemaphoreHandler {
    final Semaphore semaphore = new Semaphore(0);

    public void setDone() {
        semaphore.release();
    }

    public void waitUntilDone() throws InterruptedException {
        semaphore.acquire();
    }
}
