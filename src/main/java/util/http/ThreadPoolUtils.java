/*
 * Holds one shared pool of five worker threads that runs both image loads and HTTP requests. Extra
 * tasks wait in an unbounded queue, so a burst of slow downloads can delay requests queued after
 * it.
 */
package util.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 后台线程池
 */
public class ThreadPoolUtils {
    // Daemon threads, so an idle pool never keeps the process alive.
    private static ExecutorService pool = Executors.newFixedThreadPool(5, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ThreadPoolUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void execute(Runnable runnable) {
        pool.execute(runnable);
    }
}
