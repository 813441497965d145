// Stand-in for the host platform's multi-select base data edit: click() is its picker button, closedCallBack takes the selection.
package kd.bos.form.field;

import kd.bos.form.events.ClosedCallBackEvent;

public class MulBasedataEdit extends FieldEdit {
    /** A picker this edit opened (with a CloseCallBack naming this control) has closed; subclasses take its selection. */
    public void closedCallBack(ClosedCallBackEvent e) {
    }
}
