// Stand-in for the host platform's app home plug-in: renders the app menu into "navigationbar" and opens a clicked node's form.
package kd.bos.portal.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.tree.TreeMenuNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.TreeMenu;
import kd.bos.form.control.events.TreeMenuClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class BizAppHomePlugin extends AbstractFormPlugin implements TreeMenuClickListener {
    private static final String KEY_NAVIGATION = "navigationbar";
    private static final String KEY_TAB = "_submaintab_";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        getView().<TreeMenu>getControl(KEY_NAVIGATION).addTreeMenuClickListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        renderNavigation(getMenuArray(), getQingMenuArray());
    }

    /** The app's menu, [{id, text, formId, children}], from the app metadata. */
    public JSONArray getMenuArray() {
        return toArray(AppMetadataCache.getAppMenus(appNumber()));
    }

    /** The app's report menus: the stand-in's apps have none. */
    public JSONArray getQingMenuArray() {
        return new JSONArray();
    }

    /** Shows the menus in the navigation tree menu (its add-nodes listeners see the nodes first). */
    public void renderNavigation(JSONArray menus, JSONArray qingMenus) {
        List<TreeMenuNode> nodes = toNodes(menus);
        if (qingMenus != null) {
            nodes.addAll(toNodes(qingMenus));
        }
        getView().<TreeMenu>getControl(KEY_NAVIGATION).loadNodes(nodes);
    }

    /** Opens the node's form in the home page's tab, or brings its open page to the front. */
    @Override
    public void treeMenuClick(TreeNodeEvent e) {
        AppMenuInfo info = AppMetadataCache.getAppMenuInfo(appNumber(), String.valueOf(e.getNodeId()));
        if (info == null || info.getFormId() == null || info.getFormId().equals(getView().getEntityId())) {
            return;
        }
        String pageId = info.getFormId() + getView().getMainView().getPageId();
        if (getView().getViewNoPlugin(pageId) != null) {
            getView().<Tab>getControl(KEY_TAB).activeTab(pageId);
            return;
        }
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId(info.getFormId());
        fsp.setCaption(info.getName());
        fsp.setPageId(pageId);
        fsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        fsp.getOpenStyle().setTargetKey(KEY_TAB);
        getView().showForm(fsp);
    }

    /** Form ids start with their app's number ("ids_apphome" belongs to app "ids"). */
    private String appNumber() {
        return getView().getEntityId().split("_")[0];
    }

    private static JSONArray toArray(List<AppMenuInfo> menus) {
        JSONArray array = new JSONArray();
        for (AppMenuInfo m : menus) {
            JSONObject jo = new JSONObject();
            jo.put("id", m.getId());
            jo.put("text", m.getName());
            jo.put("formId", m.getFormId());
            jo.put("children", toArray(m.getChildren()));
            array.add(jo);
        }
        return array;
    }

    private static List<TreeMenuNode> toNodes(JSONArray menus) {
        List<TreeMenuNode> nodes = new ArrayList<>();
        for (int i = 0; i < menus.size(); i++) {
            JSONObject jo = menus.getJSONObject(i);
            TreeMenuNode node = new TreeMenuNode(jo.getString("id"), jo.getString("text"));
            node.getChildren().addAll(toNodes(jo.getJSONArray("children")));
            nodes.add(node);
        }
        return nodes;
    }
}
