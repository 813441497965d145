// Stand-in for the host platform's operation log: entries kept in memory, in order.
package kd.bos.servicehelper.log;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;

public class LogServiceHelper {
    private static final List<String[]> LOGS = new ArrayList<>();

    private LogServiceHelper() {
    }

    public static synchronized void addLog(IFormView view, String opName, String opDescription) {
        LOGS.add(new String[]{view.getEntityId(), opName, opDescription});
    }

    /** The logged operations: {form id, operation name, description}. */
    public static synchronized List<String[]> getLogs() {
        return new ArrayList<>(LOGS);
    }
}
