package com.aliyun.log.track;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs posted tasks in order on its own worker thread.
 */
public class TaskQueue {

    private final ExecutorService executor;

    public TaskQueue(final String name) {
        executor = Executors.newSingleThreadExecutor(r -> new Thread(r, name));
    }

    public void post(Runnable task) {
        executor.execute(task);
    }

    public void stop() {
        executor.shutdown();
    }
}
