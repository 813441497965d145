// Stand-in for the host platform's close call-back: when the child closes, its parent (or the named control) is told.
package kd.bos.form;

public class CloseCallBack {
    private String controlKey;

    public String getControlKey() {
        return controlKey;
    }

    public void setControlKey(String controlKey) {
        this.controlKey = controlKey;
    }
}
