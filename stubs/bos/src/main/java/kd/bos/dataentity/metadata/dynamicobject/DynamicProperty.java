// Stand-in for the host platform's base entity property: a named, typed value slot of a DynamicObject.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty, Cloneable {
    private String name;
    private Object defaultValue;
    private boolean primaryKey;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    /** Converts a value to this property's type, as a data model does; subclasses convert. */
    public Object convert(Object value) {
        return value;
    }

    /** The same property under another name (a query column). */
    public DynamicProperty copy(String newName) {
        try {
            DynamicProperty p = (DynamicProperty) super.clone();
            p.name = newName;
            return p;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ":" + name;
    }
}
