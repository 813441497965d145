// Stand-in for the host platform's wizard step event.
package kd.bos.form.control.events;

import java.util.EventObject;

public class StepEvent extends EventObject {
    public StepEvent(Object source) {
        super(source);
    }
}
