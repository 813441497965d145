/*
 * Provides two shared executors: a fixed pool of 20 platform threads for immediate work and a
 * two-thread JDK scheduler for delayed, one-shot work. Both attach a request context, built when
 * the task is submitted, so the task can run with that context later on another thread.
 */
package kd.ai.ids.core.utils;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.ai.ids.core.constants.AppConstants;
import kd.bos.context.OperationContext;
import kd.bos.context.OperationContextCreator;
import kd.bos.context.RequestContext;
import kd.bos.context.RequestContextCreator;
import kd.bos.thread.ThreadLifeCycleManager;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.threads.impl.RequestContextRunnable;

/**
 * 固定容量的全局线程池与延时调度器
 */
public final class ThreadUtils {

    private final static ThreadPool threadPool = ThreadPools.newFixedThreadPool("ids-threadPool", 20,AppConstants.IDS_APP_NUMBER);
    private final static ScheduledThreadPoolExecutor scheduledExecutor = new ScheduledThreadPoolExecutor(2, new ThreadFactory() {
        private final AtomicInteger atomicInteger = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable r) {
            // Threads created by this factory are numbered from 1 in creation order, such as
            // ai.ids.sch-1 and ai.ids.sch-2.
            return new Thread(r, "ai.ids.sch-" + atomicInteger.incrementAndGet());
        }
    });

    private ThreadUtils() {}

    public static void execute(Runnable runnable) {
        // The task is queued and the call returns at once; the request context is created now, on
        // the caller's thread.
        threadPool.execute(runnable, RequestContextCreator.createForThreadPool());
    }


    /**
     * 延时定时器
     * @param command {@link Runnable}
     * @param delay 延时时间
     * @param unit 时间单位
     */
    public static void schedule(Runnable command, long delay, TimeUnit unit){
        // Contexts are built at scheduling time on the caller's thread and wrapped around the
        // command, since the scheduler runs on plain threads from the factory above; the lifecycle
        // wrapper goes outermost.
        OperationContext oc = OperationContextCreator.getOrCreateDefault(AppConstants.IDS_APP_NUMBER);
        RequestContext rc = RequestContextCreator.createForThreadPool();
        Runnable runnable = new RequestContextRunnable(command, rc, oc);
        runnable = ThreadLifeCycleManager.wrapRunnable(runnable);
        // The command runs once after the delay and does not repeat.
        scheduledExecutor.schedule(runnable, delay, unit);
    }
}
