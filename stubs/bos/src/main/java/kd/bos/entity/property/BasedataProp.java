// Stand-in for the host platform's base data reference property: holds the referenced row's id.
package kd.bos.entity.property;

public class BasedataProp extends LongProp {
    private final String baseEntityId;

    public BasedataProp(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }
}
