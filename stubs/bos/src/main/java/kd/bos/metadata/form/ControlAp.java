// Stand-in for the host platform's control metadata: createControl() gives the map a container adds at run time.
package kd.bos.metadata.form;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.Metadata;

public class ControlAp extends Metadata {
    public void setKey(String key) {
        set("key", key);
    }

    public void setId(String id) {
        set("id", id);
    }

    public void setName(LocaleString name) {
        set("name", name);
    }

    public void setStyle(Style style) {
        set("style", style);
    }

    public void setTextAlign(String textAlign) {
        set("textAlign", textAlign);
    }

    public void setFontSize(int fontSize) {
        set("fontSize", fontSize);
    }

    public Map<String, Object> createControl() {
        return toMap();
    }
}
