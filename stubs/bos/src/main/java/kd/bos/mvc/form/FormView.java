// Stand-in for the host platform's form view: opens forms from their layouts, runs each user action as a request, records what the plug-ins show.
package kd.bos.mvc.form;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.exception.KDException;
import kd.bos.ext.form.control.Listbox;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.chart.Chart;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeMenu;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * A request (the open, each user action, each call-back) creates the form's plug-ins afresh, calls initialize and
 * registerListener, fires the event, then destory; model, page cache and controls live on the view between requests.
 * The test-facing user actions (click, setValueByUser, treeMenuClick ...) each run as a request, or inside the
 * current one when called from a plug-in.
 */
public class FormView implements IFormView {
    private static final Log log = LogFactory.getLog(FormView.class);
    private static final Map<String, FormView> VIEWS = new ConcurrentHashMap<>();
    private static final List<CallBack> CALLBACKS = new ArrayList<>();
    /** Requests running on this thread (call-back delivery counts as one): queued call-backs go out when it drops to 0. */
    private static final ThreadLocal<int[]> DEPTH = ThreadLocal.withInitial(() -> new int[1]);

    private final FormShowParameter parameter;
    private final FormLayout layout;
    private final String pageId;
    private final String rootPageId;
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, Control> requestControls = new HashMap<>();
    private final FormDataModel model;
    private final PageCache pageCache = new PageCache();
    private final List<Object[]> clientCalls = new ArrayList<>();
    private final IClientViewProxy clientProxy = new ClientProxy();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enable = new HashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private List<IFormPlugin> plugins = new ArrayList<>();
    private boolean inRequest;
    private boolean closeRequested;
    private boolean closed;
    private boolean loading;
    private Object returnData;

    private FormView(FormShowParameter parameter, FormLayout layout) {
        this.parameter = parameter;
        this.layout = layout;
        this.pageId = parameter.getPageId();
        this.rootPageId = parameter.getRootPageId();
        for (Map.Entry<String, String> c : layout.controls.entrySet()) {
            addControl(c.getKey(), FormLayout.newControl(c.getValue()));
        }
        addFieldEdits(layout.fields);
        for (Map.Entry<String, Map<String, String>> e : layout.entries.entrySet()) {
            addControl(e.getKey(), new EntryGrid());
            addFieldEdits(e.getValue());
            for (String fieldKey : e.getValue().keySet()) {
                ((EntryGrid) controls.get(e.getKey())).getControls().add(controls.get(fieldKey));
            }
        }
        if (layout.entity != null) {
            if (firstBillList() == null) {
                addControl("billlistap", new BillList());
            }
            for (Control c : controls.values()) {
                if (c instanceof BillList) {
                    ((BillList) c).setEntityId(layout.entity);
                }
            }
        }
        model = new FormDataModel(this, layout.createType(parameter.getFormId()));
    }

    // ---------------------------------------------------------------- opening

    /** The host opens a form: under its parent page, or (no parent page) under a new main page. Null: a plug-in cancelled. */
    public static FormView show(FormShowParameter parameter) {
        FormView parent = find(parameter.getParentPageId());
        if (parent == null) {
            FormShowParameter main = new FormShowParameter();
            String id = "root" + UUID.randomUUID().toString().replace("-", "");
            main.setFormId("main");
            main.setPageId(id);
            main.setRootPageId(id);
            parent = new FormView(main, FormLayout.empty());
            VIEWS.put(id, parent);
        }
        return parent.open(parameter);
    }

    /** An open view by page id. */
    public static FormView find(String pageId) {
        return pageId == null ? null : VIEWS.get(pageId);
    }

    @Override
    public void showForm(FormShowParameter fsp) {
        open(fsp);
    }

    /**
     * preOpenForm (the FormShowParameter is the source) may cancel, or change the form id: then that form opens.
     * A page id already open is not opened again. A form opened on the main page, not as a modal, is the app's page:
     * its page id is the app number (the form id's prefix) + the main page id. The forms its layout holds in a container
     * open next, as its child pages.
     */
    private FormView open(FormShowParameter fsp) {
        shownForms.add(fsp);
        fsp.setParentPageId(pageId);
        if (fsp.getRootPageId() == null) {
            fsp.setRootPageId(rootPageId);
        }
        if (find(fsp.getPageId()) != null) {
            return find(fsp.getPageId());
        }
        FormLayout formLayout;
        List<IFormPlugin> openPlugins;
        String formId;
        do {
            formId = fsp.getFormId();
            formLayout = FormLayout.load(formId);
            openPlugins = formLayout.createPlugins();
            PreOpenFormEventArgs args = new PreOpenFormEventArgs(fsp);
            for (IFormPlugin p : openPlugins) {
                p.preOpenForm(args);
            }
            if (args.isCancel()) {
                log.info("open of {} cancelled by a plug-in", formId);
                return null;
            }
        } while (!formId.equals(fsp.getFormId()));
        if (fsp.getPageId() == null) {
            boolean appPage = pageId.equals(rootPageId) && fsp.getOpenStyle().getShowType() != ShowType.Modal;
            fsp.setPageId(appPage ? formId.split("_")[0] + rootPageId : UUID.randomUUID().toString().replace("-", ""));
        }
        if (find(fsp.getPageId()) != null) {
            return find(fsp.getPageId());
        }
        FormView view = new FormView(fsp, formLayout);
        VIEWS.put(view.pageId, view);
        view.request(openPlugins, view::loadData);
        for (Map.Entry<String, List<String>> inner : formLayout.forms.entrySet()) {
            for (String innerFormId : inner.getValue()) {
                FormShowParameter innerFsp = new FormShowParameter();
                innerFsp.setFormId(innerFormId);
                innerFsp.getOpenStyle().setShowType(ShowType.InContainer);
                innerFsp.getOpenStyle().setTargetKey(inner.getKey());
                view.open(innerFsp);
            }
        }
        return view;
    }

    /** New data, then the list controls load their columns and rows while binding. */
    private void loadData() {
        model.createNewData();
        fire(p -> p.createNewData(new BizDataEventArgs(this)));
        fire(p -> p.afterCreateNewData(new EventObject(this)));
        fire(p -> p.beforeBindData(new EventObject(this)));
        for (Control c : controls.values()) {
            if (c instanceof BillList) {
                ((BillList) c).refresh();
            }
        }
        fire(p -> p.afterBindData(new EventObject(this)));
    }

    // ---------------------------------------------------------------- requests

    private void request(List<IFormPlugin> openPlugins, Runnable event) {
        if (inRequest) {
            event.run();
            return;
        }
        inRequest = true;
        DEPTH.get()[0]++;
        try {
            plugins = openPlugins != null ? openPlugins : layout.createPlugins();
            for (Control c : controls.values()) {
                c.clearListeners();
            }
            for (IFormPlugin p : plugins) {
                p.setView(this);
            }
            fire(IFormPlugin::initialize);
            fire(p -> p.registerListener(new EventObject(this)));
            event.run();
            fire(IFormPlugin::destory);
        } finally {
            inRequest = false;
            requestControls.clear();
            DEPTH.get()[0]--;
        }
        if (closeRequested) {
            doClose();
        }
        if (DEPTH.get()[0] == 0) {
            deliverCallBacks();
        }
    }

    private void fire(Consumer<IFormPlugin> event) {
        for (IFormPlugin p : plugins) {
            event.accept(p);
        }
    }

    void firePropertyChanged(PropertyChangedArgs args) {
        request(null, () -> fire(p -> p.propertyChanged(args)));
    }

    /** Each queued call-back, in due order, after its delay, in a request of its own, until none is left. */
    private static void deliverCallBacks() {
        DEPTH.get()[0]++;
        try {
            while (true) {
                CallBack next = null;
                synchronized (CALLBACKS) {
                    for (CallBack c : CALLBACKS) {
                        next = next == null || c.due < next.due ? c : next;
                    }
                    if (next == null) {
                        return;
                    }
                    CALLBACKS.remove(next);
                }
                long wait = next.due - System.currentTimeMillis();
                if (wait > 0) {
                    Thread.sleep(wait);
                }
                FormView v = next.view;
                String name = next.name;
                if (!v.closed) {
                    v.request(null, () -> v.fire(p -> p.clientCallBack(new ClientCallBackEvent(v, name))));
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            DEPTH.get()[0]--;
        }
    }

    // ---------------------------------------------------------------- user actions (test-facing)

    /** The user clicks a control (a button; a base data edit's picker button). */
    public void click(String key) {
        request(null, () -> control(key).click());
    }

    /** The user clicks a toolbar item: the toolbar's item-click listeners hear it, then the item's operation runs. */
    public void itemClick(String toolbarKey, String itemKey) {
        request(null, () -> {
            ((Toolbar) control(toolbarKey)).itemClick();
            doOperation(itemKey);
        });
    }

    public void treeMenuClick(String key, String nodeId) {
        request(null, () -> ((TreeMenu) control(key)).treeMenuClick(nodeId));
    }

    public void treeNodeClick(String key, String nodeId) {
        request(null, () -> ((TreeView) control(key)).treeNodeClick(nodeId));
    }

    public void listboxClick(String key, String itemId) {
        request(null, () -> ((Listbox) control(key)).listboxClick(itemId));
    }

    /** The user clicks a chart point: the chart's click listeners get a ChartClickEvent. */
    public void chartClick(String key, String seriesName, String name) {
        request(null, () -> ((Chart) control(key)).click(seriesName, name));
    }

    /** A custom control sends an event: the plug-ins' customEvent. */
    public void customEvent(String key, String eventName, String eventArgs) {
        request(null, () -> {
            CustomEventArgs args = new CustomEventArgs(findControl(key), key, eventName, eventArgs);
            fire(p -> p.customEvent(args));
        });
    }

    /** The user goes to a page of a list (it reloads) or of an entry grid (its pager listeners hear it). */
    public void pagerClick(String key, int pageIndex) {
        request(null, () -> {
            Control c = control(key);
            if (c instanceof BillList) {
                ((BillList) c).pagerClick(pageIndex);
            } else {
                ((EntryGrid) c).pagerClick();
            }
        });
    }

    /** The client calls a public method of a control by name, as the host does (e.g. a base data edit's getLookUpList(List)). */
    public void callControlMethod(String key, String methodName, Object... args) {
        request(null, () -> {
            Control c = control(key);
            for (Method m : c.getClass().getMethods()) {
                if (m.getName().equals(methodName) && m.getParameterCount() == args.length) {
                    try {
                        m.invoke(c, args);
                        return;
                    } catch (InvocationTargetException e) {
                        throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new KDException(methodName, e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new KDException(methodName, e);
                    }
                }
            }
            throw new IllegalArgumentException("control " + key + " has no method " + methodName);
        });
    }

    /** The user edits a field: a change fires propertyChanged. */
    public void setValueByUser(String key, Object value) {
        setValueByUser(key, value, 0);
    }

    public void setValueByUser(String key, Object value, int rowIndex) {
        request(null, () -> model.setValue(key, value, rowIndex));
    }

    /** The user selects rows of a list (indexes into its page) or of an entry grid (the last row gets the focus). */
    public void selectRows(String key, int... rows) {
        Control c = findControl(key);
        if (c instanceof BillList) {
            ((BillList) c).selectRows(rows);
        } else {
            ((EntryGrid) c).selectRows(rows);
        }
    }

    /**
     * "refresh" reloads a list form's list, else the form's data; "returndata" returns the list's selection to the
     * parent and closes; any other operation fires afterDoOperation with a Donothing of that key and the rows selected
     * in the form's first list.
     */
    @Override
    public void invokeOperation(String operationKey) {
        request(null, () -> doOperation(operationKey));
    }

    private void doOperation(String key) {
        BillList list = firstBillList();
        if ("refresh".equals(key)) {
            if (layout.entity != null) {
                list.refresh();
            } else {
                loadData();
            }
            return;
        }
        if ("returndata".equals(key)) {
            // a list opened as a picker: its OK returns the selected rows to the parent and closes
            returnDataToParent(list.getSelectedRows());
            close();
            return;
        }
        ListSelectedRowCollection rows = list.getSelectedRows();
        AfterDoOperationEventArgs args = new AfterDoOperationEventArgs(new Donothing(key, rows));
        fire(p -> p.afterDoOperation(args));
    }

    /** Closing runs pageRelease; a CloseCallBack then tells the parent (and the control it names) with the returned data. */
    @Override
    public void close() {
        if (inRequest) {
            closeRequested = true;
            return;
        }
        doClose();
    }

    private void doClose() {
        closeRequested = false;
        request(null, () -> fire(p -> p.pageRelease(new EventObject(this))));
        closed = true;
        VIEWS.remove(pageId);
        FormView parent = find(parameter.getParentPageId());
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null) {
            ClosedCallBackEvent e = new ClosedCallBackEvent(parent, returnData);
            parent.request(null, () -> {
                Control c = callBack.getControlKey() == null ? null : parent.getControl(callBack.getControlKey());
                if (c instanceof MulBasedataEdit) {
                    ((MulBasedataEdit) c).closedCallBack(e);
                }
                parent.fire(p -> p.closedCallBack(e));
            });
        }
    }

    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    // ---------------------------------------------------------------- IFormView

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public String getEntityId() {
        return parameter.getFormId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    /** The layout's control (or one added at run time); in a request the plug-ins' onGetControl may supply another. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        if (requestControls.containsKey(key)) {
            return (T) requestControls.get(key);
        }
        Control c = findControl(key);
        if (inRequest) {
            OnGetControlArgs args = new OnGetControlArgs(this, key, c);
            fire(p -> p.onGetControl(args));
            if (args.getControl() != c) {
                c = args.getControl();
                if (c != null && c.getView() == null) {
                    c.setView(this);
                }
                requestControls.put(key, c);
            }
        }
        return (T) c;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceClass) {
        if (serviceClass == IClientViewProxy.class) {
            return (T) clientProxy;
        }
        if (serviceClass == FormViewPluginProxy.class) {
            return (T) new FormViewPluginProxy(plugins);
        }
        return null;
    }

    @Override
    public IFormView getView(String viewPageId) {
        return find(viewPageId);
    }

    @Override
    public IFormView getViewNoPlugin(String viewPageId) {
        return find(viewPageId);
    }

    @Override
    public IFormView getMainView() {
        return find(rootPageId);
    }

    @Override
    public void addClientCallBack(String name) {
        addClientCallBack(name, 0);
    }

    @Override
    public void addClientCallBack(String name, int delayMillis) {
        synchronized (CALLBACKS) {
            CALLBACKS.add(new CallBack(this, name, System.currentTimeMillis() + delayMillis));
        }
    }

    /** Nothing to send: the host delivers every view's queued call-backs after the current request. */
    @Override
    public void sendFormAction(IFormView view) {
    }

    /** What was sent to the client proxy so far. */
    @Override
    public Object getActionResult() {
        return getClientCalls();
    }

    @Override
    public void setVisible(Boolean visibleValue, String... keys) {
        for (String key : keys) {
            visible.put(key, visibleValue);
        }
    }

    @Override
    public void setEnable(Boolean enableValue, String... keys) {
        for (String key : keys) {
            enable.put(key, enableValue);
        }
    }

    /** The client is not simulated: nothing reads a control's metadata back. */
    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
    }

    @Override
    public void showSuccessNotification(String msg) {
        messages.add(new Message("success", msg));
    }

    @Override
    public void showErrorNotification(String msg) {
        messages.add(new Message("error", msg));
    }

    @Override
    public void showTipNotification(String msg) {
        messages.add(new Message("tip", msg));
    }

    @Override
    public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener callBack) {
        messages.add(new Message("confirm", msg));
    }

    @Override
    public void showLoading(LocaleString text) {
        loading = true;
    }

    @Override
    public void showLoading(LocaleString text, int delay) {
        loading = true;
    }

    @Override
    public void hideLoading() {
        loading = false;
    }

    // ---------------------------------------------------------------- recorded state (test-facing)

    /** Messages, notifications and confirms, in order. */
    public List<Message> getMessages() {
        return messages;
    }

    /** Every FormShowParameter this view opened, in order (after the open: page id set, or form id changed). */
    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    /** The client proxy calls, in order: {"addAction", name, param}, {"setFieldProperty", key, property, value}, {"invokeControlMethod", key, method, args}. */
    public List<Object[]> getClientCalls() {
        return new ArrayList<>(clientCalls);
    }

    /** What setVisible last set for the key (null: never set). */
    public Boolean isVisible(String key) {
        return visible.get(key);
    }

    /** What setEnable last set for the key (null: never set). */
    public Boolean isEnable(String key) {
        return enable.get(key);
    }

    public boolean isLoading() {
        return loading;
    }

    // ---------------------------------------------------------------- helpers

    private void addFieldEdits(Map<String, String> fields) {
        for (Map.Entry<String, String> f : fields.entrySet()) {
            addControl(f.getKey(), "combo".equals(f.getValue()) ? new ComboEdit() : new FieldEdit());
        }
    }

    private void addControl(String key, Control c) {
        if (!controls.containsKey(key)) {
            c.setKey(key);
            c.setView(this);
            controls.put(key, c);
        }
    }

    private Control findControl(String key) {
        Control c = controls.get(key);
        for (Control x : controls.values()) {
            if (c == null && x instanceof Container) {
                c = ((Container) x).findControl(key);
            }
        }
        return c;
    }

    private Control control(String key) {
        Control c = getControl(key);
        if (c == null) {
            throw new IllegalArgumentException("form " + getEntityId() + " has no control " + key);
        }
        return c;
    }

    private BillList firstBillList() {
        for (Control c : controls.values()) {
            if (c instanceof BillList) {
                return (BillList) c;
            }
        }
        return null;
    }

    /** A recorded message: type is success, error, tip or confirm. */
    public static final class Message {
        public final String type;
        public final String text;

        Message(String type, String text) {
            this.type = type;
            this.text = text;
        }

        @Override
        public String toString() {
            return type + ": " + text;
        }
    }

    private static final class CallBack {
        final FormView view;
        final String name;
        final long due;

        CallBack(FormView view, String name, long due) {
            this.view = view;
            this.name = name;
            this.due = due;
        }
    }

    private final class ClientProxy implements IClientViewProxy {
        @Override
        public void addAction(String actionName, Object param) {
            clientCalls.add(new Object[]{"addAction", actionName, param});
        }

        @Override
        public void setFieldProperty(String key, String property, Object value) {
            clientCalls.add(new Object[]{"setFieldProperty", key, property, value});
        }

        @Override
        public void invokeControlMethod(String key, String methodName, Object... args) {
            clientCalls.add(new Object[]{"invokeControlMethod", key, methodName, args});
        }
    }

    private static final class PageCache implements IPageCache {
        private final Map<String, String> values = new ConcurrentHashMap<>();

        public String get(String key) {
            return values.get(key);
        }

        public void put(String key, String value) {
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        }

        @Override
        public String getBigObject(String key) {
            return get(key);
        }

        @Override
        public void putBigObject(String key, String value) {
            put(key, value);
        }
    }
}
