// Stand-in for the host platform's form view interface (implemented by kd.bos.mvc.form.FormView).
package kd.bos.form;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    String getPageId();

    String getEntityId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    <T extends Control> T getControl(String key);

    <T> T getService(Class<T> serviceClass);

    IFormView getView(String pageId);

    IFormView getViewNoPlugin(String pageId);

    IFormView getMainView();

    void showForm(FormShowParameter parameter);

    void invokeOperation(String operationKey);

    void close();

    void addClientCallBack(String name);

    void addClientCallBack(String name, int delayMillis);

    void sendFormAction(IFormView view);

    Object getActionResult();

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void showSuccessNotification(String msg);

    void showErrorNotification(String msg);

    void showTipNotification(String msg);

    void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener callBack);

    void showLoading(LocaleString text);

    void showLoading(LocaleString text, int delay);

    void hideLoading();
}
