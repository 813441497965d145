// Stand-in for the host platform's loading mask types.
package kd.bos.entity;

public enum LoadingType {
    Default(1);

    private final int type;

    LoadingType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
