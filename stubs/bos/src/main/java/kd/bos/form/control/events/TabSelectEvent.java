// Stand-in for the host platform's tab select event.
package kd.bos.form.control.events;

import java.util.EventObject;

public class TabSelectEvent extends EventObject {
    public TabSelectEvent(Object source) {
        super(source);
    }
}
