// Stand-in for the host platform's "do nothing" operation: an operation key with the selected list rows.
package kd.bos.entity.operate;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class Donothing {
    private final String operateKey;
    private final ListSelectedRowCollection listSelectedData;

    public Donothing(String operateKey, ListSelectedRowCollection listSelectedData) {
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
