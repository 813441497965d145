// Stand-in for the host platform's before-bind-data event.
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeBindDataEvent extends EventObject {
    public BeforeBindDataEvent(Object source) {
        super(source);
    }
}
