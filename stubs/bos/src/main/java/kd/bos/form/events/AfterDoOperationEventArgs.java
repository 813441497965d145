// Stand-in for the host platform's after-operation event: the source is the operation, with its key and the selected list rows.
package kd.bos.form.events;

import java.util.EventObject;

public class AfterDoOperationEventArgs extends EventObject {
    public AfterDoOperationEventArgs(Object operation) {
        super(operation);
    }
}
