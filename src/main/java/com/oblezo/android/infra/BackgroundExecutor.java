package com.oblezo.android.infra;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's background thread for work off the main thread, such as the SIP stack's timer jobs.
 */
public final class BackgroundExecutor implements Executor {
    private static final BackgroundExecutor instance = new BackgroundExecutor();
    private final ExecutorService service = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Background");
        t.setDaemon(true);
        return t;
    });

    private BackgroundExecutor() {
    }

    public static BackgroundExecutor getInstance() {
        return instance;
    }

    @Override
    public void execute(Runnable task) {
        service.execute(task);
    }
}
