// Stand-in for the host platform's toolbar item click event.
package kd.bos.form.control.events;

import java.util.EventObject;

public class ItemClickEvent extends EventObject {
    public ItemClickEvent(Object source) {
        super(source);
    }
}
