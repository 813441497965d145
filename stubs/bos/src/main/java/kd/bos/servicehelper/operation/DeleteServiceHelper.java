// Stand-in for the host platform's delete service: removes rows from the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
    private DeleteServiceHelper() {
    }

    /** Deletes the entity's rows that pass the filters (null: all rows); returns how many. */
    public static int delete(String entityNumber, QFilter[] filters) {
        return MemoryStore.delete(entityNumber, filters);
    }
}
