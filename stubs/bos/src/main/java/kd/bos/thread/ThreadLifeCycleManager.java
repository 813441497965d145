// Stand-in for the host platform's thread life cycle manager: a wrapped task logs what it throws.
package kd.bos.thread;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ThreadLifeCycleManager {
    private static final Log log = LogFactory.getLog(ThreadLifeCycleManager.class);

    private ThreadLifeCycleManager() {
    }

    public static Runnable wrapRunnable(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                log.error("task failed", e);
                throw e;
            }
        };
    }
}
