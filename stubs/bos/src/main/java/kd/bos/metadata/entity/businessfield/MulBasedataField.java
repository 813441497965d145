// Stand-in for the host platform's multi-select base data field metadata.
package kd.bos.metadata.entity.businessfield;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.entity.commonfield.Field;

public class MulBasedataField extends Field {
    public void setEmptyText(LocaleString emptyText) {
        set("emptyText", emptyText);
    }
}
