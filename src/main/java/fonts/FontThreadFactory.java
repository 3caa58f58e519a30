/*
 * Makes named threads that set their own priority to the configured value as they start; the
 * fields are read on each newThread call, so changes affect only later threads.
 */
package fonts;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

public final class FontThreadFactory implements ThreadFactory {
    public String threadName = "fonts-androidx";
    public int threadPriority = Process.THREAD_PRIORITY_BACKGROUND;

    @Override
    public final Thread newThread(Runnable runnable) {
        return new PriorityThread(runnable, threadName, threadPriority);
    }

    public static final class PriorityThread extends Thread {

        public final int priority;

        public PriorityThread(Runnable runnable, String name, int priority) {
            super(runnable, name);
            this.priority = priority;
        }

        @Override
        public final void run() {
            // Process.setThreadPriority applies to the calling thread, so it must run here on the
            // new thread.
            Process.setThreadPriority(priority);
            super.run();
        }
    }
}
