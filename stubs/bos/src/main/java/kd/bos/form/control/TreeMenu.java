// Stand-in for the host platform's tree menu: loads its nodes through the add-nodes listeners and fires node clicks.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeMenuNode;
import kd.bos.form.control.events.TreeMenuAddNodesEvent;
import kd.bos.form.control.events.TreeMenuAddNodesListener;
import kd.bos.form.control.events.TreeMenuClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

public class TreeMenu extends Control {
    private List<TreeMenuNode> nodes = new ArrayList<>();

    public void addTreeMenuClickListener(TreeMenuClickListener listener) {
        addListener(TreeMenuClickListener.class, listener);
    }

    public void addTreeMenuAddNodesListener(TreeMenuAddNodesListener listener) {
        addListener(TreeMenuAddNodesListener.class, listener);
    }

    /** Shows these nodes, after the add-nodes listeners have edited the list. */
    public void loadNodes(List<TreeMenuNode> newNodes) {
        List<TreeMenuNode> list = new ArrayList<>(newNodes);
        TreeMenuAddNodesEvent e = new TreeMenuAddNodesEvent(this, list);
        for (TreeMenuAddNodesListener l : getListeners(TreeMenuAddNodesListener.class)) {
            l.addNodes(e);
        }
        nodes = list;
    }

    public List<TreeMenuNode> getNodes() {
        return nodes;
    }

    /** What the client sends when the user clicks a node. */
    public void treeMenuClick(String nodeId) {
        TreeNodeEvent e = new TreeNodeEvent(this, nodeId);
        for (TreeMenuClickListener l : getListeners(TreeMenuClickListener.class)) {
            l.treeMenuClick(e);
        }
    }
}
