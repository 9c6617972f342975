package app.callflow;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The single background executor of the overlay sessions.
 */
public class ExecutorHolder {
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public static ExecutorHolder getInstance() {
        return InstanceHolder.getInstance();
    }

    public synchronized ExecutorService getExecutor() {
        if (executor.isShutdown()) {
            recreate();
        }
        return executor;
    }

    public synchronized void recreate() {
        executor = Executors.newSingleThreadExecutor();
    }

    public synchronized void shutdown() {
        executor.shutdown();
    }

    public synchronized void release() {
        executor.shutdownNow();
    }
}
