// Stand-in for the host platform's pager click event (the grid is the source).
package kd.bos.form.events;

import java.util.EventObject;

public class PagerClickEvent extends EventObject {
    public PagerClickEvent(Object source) {
        super(source);
    }
}
