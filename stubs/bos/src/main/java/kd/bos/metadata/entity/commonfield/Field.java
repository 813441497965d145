// Stand-in for the host platform's field metadata base.
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.Metadata;

public class Field extends Metadata {
    public void setKey(String key) {
        set("key", key);
    }

    public void setId(String id) {
        set("id", id);
    }

    public void setName(LocaleString name) {
        set("name", name);
    }

    public void setMustInput(boolean mustInput) {
        set("mustInput", mustInput);
    }
}
