// Stand-in for the host platform's list-data-provider event: a listener may supply the list's provider.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.list.IListDataProvider;

public class BeforeCreateListDataProviderArgs extends EventObject {
    private IListDataProvider listDataProvider;

    public BeforeCreateListDataProviderArgs(Object source) {
        super(source);
    }

    public IListDataProvider getListDataProvider() {
        return listDataProvider;
    }

    public void setListDataProvider(IListDataProvider listDataProvider) {
        this.listDataProvider = listDataProvider;
    }
}
