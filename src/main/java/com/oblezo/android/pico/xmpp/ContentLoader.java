package com.oblezo.android.pico.xmpp;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the content of message rows (thumbnails, audio lengths) off the UI thread; paused while its
 * screen is, stopped for good when its list goes away.
 */
final class ContentLoader {

    /** Work that loads off the UI thread and shows its result on it. */
    interface Job {
        Object load();

        void show(Object result);
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean paused;
    private volatile boolean stopped;

    final void load(final Job job) {
        if (stopped) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (paused || stopped) {
                    return;
                }
                final Object result = job.load();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!stopped) {
                            job.show(result);
                        }
                    }
                });
            }
        });
    }

    final void pause() {
        paused = true;
    }

    final void resume() {
        paused = false;
    }

    /** Drops the loading for good, as stop. */
    final void clear() {
        stop();
    }

    final void stop() {
        stopped = true;
        executor.shutdownNow();
    }
}
