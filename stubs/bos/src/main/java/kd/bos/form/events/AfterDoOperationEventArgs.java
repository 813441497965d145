// Stand-in for the host platform's after-operation event: the operation (source), its key and the selected list rows.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class AfterDoOperationEventArgs extends EventObject {
    private final String operateKey;
    private final ListSelectedRowCollection listSelectedData;

    public AfterDoOperationEventArgs(Object operation, String operateKey, ListSelectedRowCollection listSelectedData) {
        super(operation);
        this.operateKey = operateKey;
        this.listSelectedData = listSelectedData;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }
}
