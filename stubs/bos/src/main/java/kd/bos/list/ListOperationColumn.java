// Stand-in for the host platform's list operation column: the operations each row offers (display only).
package kd.bos.list;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.operatecol.OperationColItem;

public class ListOperationColumn extends ListColumn {
    public void setName(LocaleString name) {
    }

    public void setOperationColItems(List<OperationColItem> operationColItems) {
    }
}
