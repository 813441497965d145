// Stand-in for the host platform's list-data-provider listener.
package kd.bos.list.events;

import kd.bos.form.events.BeforeCreateListDataProviderArgs;

public interface CreateListDataProviderListener {
    void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args);
}
