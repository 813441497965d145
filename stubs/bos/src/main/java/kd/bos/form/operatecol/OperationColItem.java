// Stand-in for the host platform's list operation column item: an operation the row offers.
package kd.bos.form.operatecol;

import kd.bos.dataentity.entity.LocaleString;

public class OperationColItem {
    private String id;
    private String operationKey;
    private LocaleString operationName;

    public void setId(String id) {
        this.id = id;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public void setOperationName(LocaleString operationName) {
        this.operationName = operationName;
    }
}
