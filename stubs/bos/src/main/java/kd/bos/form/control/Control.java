// Stand-in for the host platform's control: a keyed part of a view; keeps its state, and the listeners of the current request.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ISuportClick;

public class Control implements ISuportClick {
    protected String key;
    protected IClientViewProxy clientViewProxy;
    private IFormView view;
    private final Map<Class<?>, List<Object>> listeners = new HashMap<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
        this.clientViewProxy = view == null ? null : view.getService(IClientViewProxy.class);
    }

    @Override
    public void addClickListener(ClickListener listener) {
        addListener(ClickListener.class, listener);
    }

    /** What the client sends when the user clicks the control. */
    public void click() {
        fireClick(new EventObject(this));
    }

    protected void fireClick(EventObject e) {
        for (ClickListener l : getListeners(ClickListener.class)) {
            l.click(e);
        }
    }

    protected <T> void addListener(Class<T> type, T listener) {
        listeners.computeIfAbsent(type, t -> new ArrayList<>()).add(listener);
    }

    /** A copy, so a listener may register more while the event runs. */
    @SuppressWarnings("unchecked")
    protected <T> List<T> getListeners(Class<T> type) {
        List<Object> list = listeners.get(type);
        return list == null ? new ArrayList<T>() : new ArrayList<>((List<T>) list);
    }

    /** Listeners serve one request: the view drops them when the next request starts. */
    public void clearListeners() {
        listeners.clear();
    }
}
