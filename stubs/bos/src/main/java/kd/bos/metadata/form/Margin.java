// Stand-in for the host platform's margin metadata.
package kd.bos.metadata.form;

import kd.bos.metadata.Metadata;

public class Margin extends Metadata {
    public void setRight(String right) {
        set("right", right);
    }

    public void setBottom(String bottom) {
        set("bottom", bottom);
    }
}
