// Stand-in for the host platform's form plug-in interface: the events the view fires, in request order.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;

public interface IFormPlugin {
    void setView(IFormView view);

    void preOpenForm(PreOpenFormEventArgs e);

    void initialize();

    void registerListener(EventObject e);

    void createNewData(BizDataEventArgs e);

    void afterCreateNewData(EventObject e);

    void beforeBindData(EventObject e);

    void afterBindData(EventObject e);

    void propertyChanged(PropertyChangedArgs e);

    void onGetControl(OnGetControlArgs e);

    void clientCallBack(ClientCallBackEvent e);

    void closedCallBack(ClosedCallBackEvent e);

    void customEvent(CustomEventArgs e);

    void afterDoOperation(AfterDoOperationEventArgs e);

    void destory();

    void pageRelease(EventObject e);
}
