/*
 * Starts named worker threads at one of three Thread priorities.
 */
package ly.img.android.sdk.utils;

public class ThreadUtils {

    public enum PRIORITY {
        MIN_PRIORITY(Thread.MIN_PRIORITY),
        NORM_PRIORITY(Thread.NORM_PRIORITY),
        MAX_PRIORITY(Thread.MAX_PRIORITY);

        /**
         * The Thread priority constant that is passed to setPriority.
         */
        final int value;

        PRIORITY(int value) {
            this.value = value;
        }
    }

    public static abstract class WorkerThreadRunnable implements Runnable {
    }

    /** Runs the runnable on a new thread of that name and priority. */
    public static void runOnThread(String name, PRIORITY priority, WorkerThreadRunnable runnable) {
        Thread thread = new Thread(runnable, name);
        // The priority is set before start, so the thread runs at this priority from its very
        // first instruction.
        thread.setPriority(priority.value);
        thread.start();
    }
}
