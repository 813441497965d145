/*
 * Makes the list take its rows from a FilterItemProvider instead of a table; the provider comes as
 * a JSON string in the form's custom parameter provider. initialize hands the provider to the list
 * control and installs a data provider that asks it for each page.
 */
package kd.ai.ids.plugin.form;

import kd.ai.ids.plugin.control.FilterItemProvider;
import kd.ai.ids.plugin.control.IdsF7BillList;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.list.QueryResult;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;

/**
 * 筛选项选择列表(ids_listf7)：把打开参数 provider 交给 IdsF7BillList，列表按页从 provider 取数
 */
public class IdsListF7Plugin extends AbstractListPlugin {

    @Override
    public void initialize() {
        super.initialize();
        FilterItemProvider provider = FilterItemProvider.fromJsonString(
                (String) getView().getFormShowParameter().getCustomParam("provider"));
        IdsF7BillList billList = getControl("billlistap");
        billList.setFilterItemProvider(provider);
        billList.addCreateListDataProviderListener(args -> args.setListDataProvider(new ListDataProvider() {
            // Total row count from the most recent page query; getRealCount reports it, so it
            // stays zero until getData has run once.
            private long count;

            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                QueryResult result = provider.getData(start, limit, null);
                count = result.getDataCount();
                return result.getCollection();
            }

            @Override
            public int getRealCount() {
                return (int) count;
            }
        }));
    }
}
