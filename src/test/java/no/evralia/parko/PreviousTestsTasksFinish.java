package no.evralia.parko;

import android.os.AsyncTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric calls this before it sets up each test's application: waits until the AsyncTasks
 * that an earlier test left running have finished. Their answers are then posted before Robolectric
 * clears the main looper, instead of reaching the next test's set-up, where no ActivityThread exists
 * yet.
 */
public class PreviousTestsTasksFinish implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        CountDownLatch finished = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(finished::countDown);
        try {
            finished.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
