// Stand-in for the host platform's lookup list column.
package kd.bos.entity.param;

public class ShowColumn {
    private final String key;
    private final String caption;
    private final float width;
    private final boolean visible;

    public ShowColumn(String key, String caption, boolean visible) {
        this(key, caption, 0f, visible);
    }

    public ShowColumn(String key, String caption, float width, boolean visible) {
        this.key = key;
        this.caption = caption;
        this.width = width;
        this.visible = visible;
    }

    public String getKey() {
        return key;
    }
}
