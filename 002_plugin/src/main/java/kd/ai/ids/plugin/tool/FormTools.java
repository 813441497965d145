/*
 * Lets one page refresh other pages and shows or hides loading masks and confirm boxes. A page
 * registers its pageId in SessionCache under "<entityId>/pageId" through cachePageId.
 * addClientCallBack later reads those keys to find the target views, so a page must be registered
 * first. The async methods build a list of {a: action, p: params} maps, serialise it to JSON and
 * push it through MsgSendFactory to the root page. showLoading and hideLoading instead queue
 * setPageLoading on the current view's IClientViewProxy.
 */
package kd.ai.ids.plugin.tool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ai.ids.core.cache.SessionCache;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.LoadingType;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.msgjet.MsgSendFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.util.StringUtils;

public class FormTools {

    /**
     * The same constant is the suffix of session-cache keys and the page-id key in the payload of
     * showConfirmAsync.
     */
    public static final String KEY_PAGE_ID = "pageId";
    public static final String KEY_ACTIONS = "actions";

    private FormTools() {
    }

    public static void cachePageId(final IFormView formView) {
        // For entity "ids_apphome" the key is "ids_apphome/pageId". A later registration under the
        // same key replaces the earlier page id.
        SessionCache.get().put(formView.getEntityId() + '/' + KEY_PAGE_ID, formView.getPageId());
    }

    public static void notifyAppHomeMenuRefresh(final IFormView formView) {
        // "ids_apphome" must match the entity id that page used in cachePageId. Otherwise no page
        // id is found and nothing is refreshed.
        addClientCallBack(formView, "refreshMenu", "ids_apphome");
    }

    public static void notifyMyServiceCardRefresh(final IFormView formView) {
        addClientCallBack(formView, "refresh", "ids_my_service");
    }

    /**
     * 通知界面刷新
     *
     * @param formView     插件视图对象
     * @param targetPage   目标页面(ids_apphome)
     */
    public static void addClientCallBack(final IFormView formView, final String callBackName, final String... targetPage) {
        // If no target pages are given, the method returns before touching the session cache.
        if (targetPage == null || targetPage.length == 0) {
            return;
        }
        final String[] key = new String[targetPage.length];
        for (int i = 0; i < targetPage.length; i++) {
            key[i] = targetPage[i] + '/' + KEY_PAGE_ID;
        }
        // All target keys are read in one mget call. Entries that are empty are skipped below.
        final List<String> pageIdList = SessionCache.get().mget(key);
        for (final String pageId : pageIdList) {
            if (StringUtils.isNotEmpty(pageId)) {
                // The page id may be stale, so a null view is skipped rather than used.
                final IFormView targetView = formView.getViewNoPlugin(pageId);
                if (targetView != null) {
                    targetView.addClientCallBack(callBackName);
                    // The callback is queued on the target view first. sendFormAction then sends
                    // the target's queued actions through the calling view.
                    formView.sendFormAction(targetView);
                }
            }
        }
    }

    /**
     * 发送异步弹窗消息
     *
     * @param rootPageId    根页面标识
     * @param parentPageId  父页面标识(接收弹窗的页面)
     * @param msg           弹窗消息
     * @param detail        弹出消息详细内容
     */
    public static void showConfirmAsync(final String rootPageId, final String parentPageId,
                                        final String msg, final String detail) {
        // A parent page that cannot be found in the current session is ignored silently.
        final IFormView parentFormView = SessionManager.getCurrent().getViewNoPlugin(parentPageId);
        if (parentFormView == null) {
            return;
        }
        // showConfirm queues the dialog as an action on the parent view. getActionResult below
        // collects those queued actions into the payload.
        parentFormView.showConfirm(msg, detail, MessageBoxOptions.OK,
                ConfirmTypes.Wait, null);
        final Map<String, Object> arg = new HashMap<>();
        arg.put(KEY_PAGE_ID, parentPageId);
        arg.put(KEY_ACTIONS, parentFormView.getActionResult());
        final Map<String, Object> data = new HashMap<>();
        // Example payload:
        // [{"a":"sendDynamicFormAction","p":[{"pageId":parent,"actions":[...]}]}]. It is addressed
        // to the root page's channel and names the parent as the page that runs the actions.
        data.put("a", "sendDynamicFormAction");
        data.put("p", Collections.singletonList(arg));
        MsgSendFactory.getSender().send(
                rootPageId,
                SerializationUtils.toJsonString(Collections.singletonList(data)));
    }

    public static void showLoadingAsync(final String rootPageId) {
        loadingAsync(rootPageId, true);
    }

    public static void hideLoadingAsync(final String rootPageId) {
        loadingAsync(rootPageId, false);
    }

    /**
     * For visible=true the message is
     * [{"a":"setPageLoading","p":[{"type":default,"visible":true,"pageId":root}]}]. It is sent to
     * and aimed at the root page.
     */
    private static void loadingAsync(final String rootPageId, final boolean visible) {
        final Map<String, Object> data = new HashMap<>();
        final List<Map<String, Object>> paraList = new ArrayList<>();
        final Map<String, Object> paraMap = new HashMap<>();
        paraMap.put("type", LoadingType.Default.getType());
        paraMap.put("visible", visible);
        paraMap.put("pageId", rootPageId);    //需要指定页面id
        paraList.add(paraMap);
        data.put("p", paraList);
        data.put("a", "setPageLoading");
        final List<Map<String, Object>> result = new ArrayList<>();
        result.add(data);
        MsgSendFactory.getSender().send(rootPageId, SerializationUtils.toJsonString(result));
    }

    public static void showLoading(final IFormView formView, final String targetPageId, final LocaleString msg) {
        final List<Map<String, Object>> paraList = new ArrayList<>();
        final Map<String, Object> paraMap = new HashMap<>();
        // The text is optional. A null msg adds no "text" entry.
        if (msg != null) {
            paraMap.put("text", msg.toString());
        }
        paraMap.put("type", LoadingType.Default.getType());
        paraMap.put("visible", Boolean.TRUE);
        paraMap.put("pageId", targetPageId);    //需要指定页面id
        paraList.add(paraMap);
        // If the view offers no IClientViewProxy, nothing is queued and the mask is not shown.
        final IClientViewProxy proxy = formView.getService(IClientViewProxy.class);
        if (proxy != null) {
            proxy.addAction("setPageLoading", paraList);
        }
    }

    /**
     * This builds the same parameters as showLoading but with visible false and no text.
     * targetPageId should be the page whose mask was shown.
     */
    public static void hideLoading(final IFormView formView, final String targetPageId) {
        final List<Map<String, Object>> paraList = new ArrayList<>();
        final Map<String, Object> paraMap = new HashMap<>();
        paraMap.put("type", LoadingType.Default.getType());
        paraMap.put("visible", Boolean.FALSE);
        paraMap.put("pageId", targetPageId);    //需要指定页面id
        paraList.add(paraMap);
        final IClientViewProxy proxy = formView.getService(IClientViewProxy.class);
        if (proxy != null) {
            proxy.addAction("setPageLoading", paraList);
        }
    }

}
