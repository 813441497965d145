// Stand-in for the host platform's operation context factory.
package kd.bos.context;

public class OperationContextCreator {
    private OperationContextCreator() {
    }

    public static OperationContext getOrCreateDefault(String appId) {
        OperationContext oc = OperationContext.get();
        return oc != null ? oc : new OperationContext(appId);
    }
}
