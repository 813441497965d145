// Stand-in for the host platform's save service: inserts or updates rows in the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;

public class SaveServiceHelper {
    private SaveServiceHelper() {
    }

    /** Saves each row by id (a new row gets its id here) and returns the same rows. */
    public static Object save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            MemoryStore.save(obj);
        }
        return objs;
    }
}
