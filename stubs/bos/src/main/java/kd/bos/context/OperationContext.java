// Stand-in for the host platform's operation context (the app an operation runs for), kept per thread.
package kd.bos.context;

public class OperationContext {
    private static final InheritableThreadLocal<OperationContext> CURRENT = new InheritableThreadLocal<>();

    public OperationContext(String appId) {
    }

    public static OperationContext get() {
        return CURRENT.get();
    }

    public static void set(OperationContext oc) {
        CURRENT.set(oc);
    }
}
