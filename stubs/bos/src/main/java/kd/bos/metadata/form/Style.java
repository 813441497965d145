// Stand-in for the host platform's style metadata.
package kd.bos.metadata.form;

import kd.bos.metadata.Metadata;

public class Style extends Metadata {
    public void setMargin(Margin margin) {
        set("margin", margin);
    }
}
