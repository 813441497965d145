// Stand-in for the host platform's lookup list column (display only).
package kd.bos.entity.param;

public class ShowColumn {
    public ShowColumn(String key, String caption, boolean visible) {
    }

    public ShowColumn(String key, String caption, float width, boolean visible) {
    }
}
