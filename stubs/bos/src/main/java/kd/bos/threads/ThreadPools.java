// Stand-in for the host platform's thread pools: real executors whose tasks run under the submitter's context.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.context.RequestContextCreator;
import kd.bos.thread.ThreadLifeCycleManager;
import kd.bos.threads.impl.RequestContextRunnable;

public class ThreadPools {
    private static final ExecutorService ONCE = Executors.newCachedThreadPool(factory("once"));
    private static final AtomicInteger PENDING = new AtomicInteger();

    private ThreadPools() {
    }

    public static ThreadPool newFixedThreadPool(String name, int size, String appName) {
        ExecutorService executor = Executors.newFixedThreadPool(size, factory(name));
        return (task, ctx) -> executor.execute(wrap(task, ctx));
    }

    /** Runs the task once on a pool thread under a copy of the caller's request context. */
    public static void executeOnceIncludeRequestContext(String name, Runnable task) {
        ONCE.execute(wrap(task, RequestContextCreator.createForThreadPool()));
    }

    /** Waits until no task of these pools is queued or running; false on time-out (tests and the start). */
    public static boolean awaitIdle(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (PENDING.get() > 0) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    private static Runnable wrap(Runnable task, RequestContext ctx) {
        Runnable run = ThreadLifeCycleManager.wrapRunnable(new RequestContextRunnable(task, ctx, OperationContext.get()));
        PENDING.incrementAndGet();
        return () -> {
            try {
                run.run();
            } finally {
                PENDING.decrementAndGet();
            }
        };
    }

    private static ThreadFactory factory(String name) {
        AtomicInteger n = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, name + "-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }
}
