// Stand-in for the host platform's form data model: typed header fields and entry rows; a change fires propertyChanged.
package kd.bos.mvc.form;

import java.math.BigDecimal;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class FormDataModel implements IDataModel {
    private static final Log log = LogFactory.getLog(FormDataModel.class);

    private final FormView view;
    private final EntityType type;
    private DynamicObject data;
    private int initLevel;

    FormDataModel(FormView view, EntityType type) {
        this.view = view;
        this.type = type;
        createNewData();
    }

    /** A new data entity: every field at its default, every entry empty. */
    void createNewData() {
        data = new DynamicObject(type);
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, 0);
    }

    /** The row is used for entry fields only; an unknown field reads null. */
    @Override
    public Object getValue(String key, int rowIndex) {
        DynamicObject target = target(key, rowIndex);
        return target == null ? null : target.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, 0);
    }

    /** Converts the value to the field's type; when it changes, propertyChanged fires (not between beginInit and endInit). */
    @Override
    public void setValue(String key, Object value, int rowIndex) {
        DynamicObject target = target(key, rowIndex);
        if (target == null) {
            log.info("form {} has no field {} (row {}): value not set", type.getName(), key, rowIndex);
            return;
        }
        Object oldValue = target.get(key);
        target.set(key, value);
        Object newValue = target.get(key);
        if (initLevel == 0 && !same(oldValue, newValue)) {
            IDataEntityProperty prop = target.getDynamicObjectType().getProperty(key);
            ChangeData change = new ChangeData(target, newValue);
            view.firePropertyChanged(new PropertyChangedArgs(view, prop, new ChangeData[]{change}));
        }
    }

    @Override
    public void beginInit() {
        initLevel++;
    }

    @Override
    public void endInit() {
        initLevel--;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int rowCount) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] indexes = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            rows.addNew();
            indexes[i] = rows.size() - 1;
        }
        return indexes;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    /** The header for a header field, the entry row for an entry field, null for a field the form lacks. */
    private DynamicObject target(String key, int rowIndex) {
        IDataEntityProperty p = type.getProperty(key);
        if (p != null && !(p instanceof DynamicCollectionProperty)) {
            return data;
        }
        for (IDataEntityProperty e : type.getProperties()) {
            if (e instanceof DynamicCollectionProperty && ((DynamicCollectionProperty) e).getItemType().getProperty(key) != null) {
                DynamicObjectCollection rows = getEntryEntity(e.getName());
                return rowIndex < rows.size() ? rows.get(rowIndex) : null;
            }
        }
        return null;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        return Objects.equals(a, b);
    }
}
