/*
 * Opens forms as tabs in the app home view's sub main tab, and reuses a page that is already open
 * under the same page id. Both public entry points derive or take a page id and go through
 * openOrActivate. That method resolves the app home view, then either activates the existing tab
 * or shows a new main-tab page, and forwards the resulting actions from the current view when the
 * two views differ.
 */
package kd.ai.ids.plugin.tool;

import java.util.Map;

import kd.ai.ids.core.constants.AppConstants;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;

/**
 * 在应用首页的页签（_submaintab_）中打开或激活页面
 */
public class PopAppUtils {

    private static final String KEY_SUBMAINTAB = "_submaintab_";

    private PopAppUtils() {
    }

    /**
     * 打开表单；同一主页面下已打开时只激活其页签
     *
     * @param view    当前视图
     * @param formId  表单标识
     * @param caption 页签标题，可为 null
     */
    public static void showFormOnlyOnce(IFormView view, String formId, String caption) {
        IFormView mainView = view.getMainView();
        // The page id is the form id followed by the main page id, so under one main page a second
        // call with the same form finds the open page and only activates its tab.
        String pageId = formId + (mainView != null ? mainView.getPageId() : view.getPageId());
        openOrActivate(view, pageId, formId, caption);
    }

    /**
     * 激活已打开的页面；页面已关闭时按 params 的 formnumber、appname 重新打开
     */
    public static void activatePage(String pageId, IFormView view, Map<String, Object> params) {
        openOrActivate(view, pageId, (String) params.get("formnumber"), (String) params.get("appname"));
    }

    private static void openOrActivate(IFormView view, String pageId, String formId, String caption) {
        IFormView appView = getAppView(view);
        if (appView.getViewNoPlugin(pageId) != null) {
            Tab tab = appView.getControl(KEY_SUBMAINTAB);
            if (tab != null) {
                tab.activeTab(pageId);
            }
        } else {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId(formId);
            if (caption != null) {
                parameter.setCaption(caption);
            }
            parameter.setPageId(pageId);
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            parameter.getOpenStyle().setTargetKey(KEY_SUBMAINTAB);
            appView.showForm(parameter);
        }
        // When the app view is not the current one, its pending actions are forwarded through the
        // current view's sendFormAction.
        if (appView != view) {
            view.sendFormAction(appView);
        }
    }

    /**
     * 应用首页视图（页面标识为 应用编码 + 主页面标识）；找不到时用当前视图
     */
    private static IFormView getAppView(IFormView view) {
        IFormView mainView = view.getMainView();
        IFormView appView = mainView == null ? null : view.getView(AppConstants.IDS_APP_NUMBER + mainView.getPageId());
        return appView != null ? appView : view;
    }
}
