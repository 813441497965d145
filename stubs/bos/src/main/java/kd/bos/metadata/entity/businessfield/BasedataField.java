// Stand-in for the host platform's base data field metadata.
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.Field;

public class BasedataField extends Field {
    public void setViewDetail(boolean viewDetail) {
        set("viewDetail", viewDetail);
    }
}
