// Stand-in for the host platform's main entity type, read from its schema by EntityMetadataCache.
package kd.bos.entity;

import java.util.LinkedHashMap;

public class MainEntityType extends EntityType implements Cloneable {
    private String alias;

    public MainEntityType(String name) {
        super(name);
    }

    /** The table name. */
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /** A copy whose property list can grow without touching the cached type. */
    @Override
    public Object clone() {
        try {
            MainEntityType c = (MainEntityType) super.clone();
            c.properties = new LinkedHashMap<>(properties);
            return c;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
