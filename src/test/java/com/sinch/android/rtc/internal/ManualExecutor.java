/*
 * Gives tests a ScheduledExecutorService, built as a dynamic proxy, so time-driven code runs under
 * the test's control. execute runs the Runnable at once on the calling thread. schedule records a
 * Task with its delay in milliseconds and returns a future whose only supported method is cancel.
 * runScheduled runs the recorded tasks that were not cancelled. Every other method of either
 * interface throws UnsupportedOperationException, so code that needs more of the executor fails
 * loudly.
 */
package com.sinch.android.rtc.internal;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A ScheduledExecutorService for tests: execute runs at once, schedule keeps the task until the
 * test runs what is pending (cancelled tasks are skipped).
 */
public final class ManualExecutor {

    /** A task handed to schedule, with its delay. */
    public static final class Task {
        public final Runnable runnable;
        public final long delayMs;
        /**
         * Set by the future's cancel; runScheduled skips a task with this flag set.
         */
        public boolean cancelled;

        Task(Runnable runnable, long delayMs) {
            this.runnable = runnable;
            this.delayMs = delayMs;
        }
    }

    public final List<Task> scheduled = new ArrayList<>();

    public final ScheduledExecutorService service = (ScheduledExecutorService) Proxy.newProxyInstance(
            ManualExecutor.class.getClassLoader(), new Class<?>[] {ScheduledExecutorService.class},
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "execute":
                        ((Runnable) args[0]).run();
                        return null;
                    case "schedule":
                        // args follow schedule(Runnable, long, TimeUnit), so a delay of 2 SECONDS
                        // is stored as 2000. A Callable passed to schedule fails the Runnable
                        // cast.
                        Task task = new Task((Runnable) args[0], ((TimeUnit) args[2]).toMillis((Long) args[1]));
                        scheduled.add(task);
                        return future(task);
                    default:
                        throw new UnsupportedOperationException(method.getName());
                }
            });

    /** Runs every pending task that was not cancelled, then forgets them all. */
    public void runScheduled() {
        // The list is copied and cleared before anything runs. Tasks scheduled by a running task
        // go into the emptied list and wait for the next call instead of running in this pass.
        // Delays play no part: tasks run in the order they were scheduled.
        List<Task> pending = new ArrayList<>(scheduled);
        scheduled.clear();
        for (Task task : pending) {
            if (!task.cancelled) {
                task.runnable.run();
            }
        }
    }

    private static ScheduledFuture<?> future(Task task) {
        return (ScheduledFuture<?>) Proxy.newProxyInstance(ManualExecutor.class.getClassLoader(),
                new Class<?>[] {ScheduledFuture.class}, (proxy, method, args) -> {
                    // cancel reports success every time, even for a task that has already run.
                    if (method.getName().equals("cancel")) {
                        task.cancelled = true;
                        return true;
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
    }
}
