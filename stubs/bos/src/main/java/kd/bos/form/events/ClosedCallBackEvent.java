// Stand-in for the host platform's closed call-back event: a child form closed and returns its data.
package kd.bos.form.events;

import java.util.EventObject;

public class ClosedCallBackEvent extends EventObject {
    private final Object returnData;

    public ClosedCallBackEvent(Object source, Object returnData) {
        super(source);
        this.returnData = returnData;
    }

    public Object getReturnData() {
        return returnData;
    }
}
