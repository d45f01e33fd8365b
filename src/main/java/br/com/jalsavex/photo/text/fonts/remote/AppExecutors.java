package br.com.jalsavex.photo.text.fonts.remote;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Lazily created single instance holding the pool that runs font requests, downloads and list
 * loading off the main thread, and their scheduled timeouts.
 */
public class AppExecutors {
    private static AppExecutors instance;

    private final ScheduledExecutorService networkIO = Executors.newScheduledThreadPool(3);

    private AppExecutors() {
    }

    public static synchronized AppExecutors getInstance() {
        if (instance == null) {
            instance = new AppExecutors();
        }
        return instance;
    }

    public ScheduledExecutorService networkIO() {
        return networkIO;
    }
}
