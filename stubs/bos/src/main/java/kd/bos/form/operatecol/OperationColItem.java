// Stand-in for the host platform's list operation column item: an operation the row offers (display only).
package kd.bos.form.operatecol;

import kd.bos.dataentity.entity.LocaleString;

public class OperationColItem {
    public void setId(String id) {
    }

    public void setOperationKey(String operationKey) {
    }

    public void setOperationName(LocaleString operationName) {
    }
}
