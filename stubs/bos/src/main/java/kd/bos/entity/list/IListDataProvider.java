// Stand-in for the host platform's list data provider interface: one page of rows and the total count.
package kd.bos.entity.list;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IListDataProvider {
    DynamicObjectCollection getData(int start, int limit);

    int getRealCount();
}
