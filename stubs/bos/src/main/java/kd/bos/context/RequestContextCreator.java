// Stand-in for the host platform's request context factory.
package kd.bos.context;

public class RequestContextCreator {
    private RequestContextCreator() {
    }

    /** A copy of the caller's context, to be carried into a pool thread. */
    public static RequestContext createForThreadPool() {
        RequestContext rc = RequestContext.get();
        return rc == null ? new RequestContext() : rc.copy();
    }
}
