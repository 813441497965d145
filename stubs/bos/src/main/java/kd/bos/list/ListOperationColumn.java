// Stand-in for the host platform's list operation column: the operations each row offers.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.operatecol.OperationColItem;

public class ListOperationColumn extends ListColumn {
    private LocaleString name;
    private List<OperationColItem> operationColItems = new ArrayList<>();

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setOperationColItems(List<OperationColItem> operationColItems) {
        this.operationColItems = operationColItems;
    }
}
