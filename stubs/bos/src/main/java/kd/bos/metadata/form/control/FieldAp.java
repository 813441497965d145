// Stand-in for the host platform's field metadata: a field edit and its field.
package kd.bos.metadata.form.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp {
    public void setField(Field field) {
        set("field", field);
    }

    public void setLabelDirection(String labelDirection) {
        set("labelDirection", labelDirection);
    }

    public void setFireUpdEvt(boolean fireUpdEvt) {
        set("fireUpdEvt", fireUpdEvt);
    }

    public void setQuickAddNew(boolean quickAddNew) {
        set("quickAddNew", quickAddNew);
    }

    public void setForeColor(String foreColor) {
        set("foreColor", foreColor);
    }

    public void setWidth(LocaleString width) {
        set("width", width);
    }

    public void setHeight(LocaleString height) {
        set("height", height);
    }

    public void setShowTitle(boolean showTitle) {
        set("showTitle", showTitle);
    }
}
