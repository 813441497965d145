// Stand-in for the host platform's list data provider: a page of the entity's rows from the store, and their count.
package kd.bos.mvc.list;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.servicehelper.QueryServiceHelper;

public class ListDataProvider implements IListDataProvider {
    private String entityId;

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection all = QueryServiceHelper.query(entityId, "*", null, "id");
        DynamicObjectCollection page = new DynamicObjectCollection();
        page.addAll(all.subList(Math.min(start, all.size()), Math.min(start + limit, all.size())));
        return page;
    }

    @Override
    public int getRealCount() {
        return QueryServiceHelper.query(entityId, "*", null).size();
    }
}
