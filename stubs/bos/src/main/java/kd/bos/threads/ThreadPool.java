// Stand-in for the host platform's thread pool interface.
package kd.bos.threads;

import kd.bos.context.RequestContext;

public interface ThreadPool {
    void execute(Runnable task, RequestContext ctx);
}
