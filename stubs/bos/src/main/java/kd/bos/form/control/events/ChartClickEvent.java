// Stand-in for the host platform's chart click event: the clicked series and point name.
package kd.bos.form.control.events;

import java.util.EventObject;

public class ChartClickEvent extends EventObject {
    private final String seriesName;
    private final String name;

    public ChartClickEvent(Object source, String seriesName, String name) {
        super(source);
        this.seriesName = seriesName;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
