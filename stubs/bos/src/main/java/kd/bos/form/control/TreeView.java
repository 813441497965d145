// Stand-in for the host platform's tree view: keeps its nodes, fires node clicks.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;

public class TreeView extends Control {
    private final List<TreeNode> nodes = new ArrayList<>();

    /**
     * Never fired here; the platform fires it to load children.
     */
    public void addTreeNodeQueryListener(TreeNodeQueryListener listener) {
        addListener(TreeNodeQueryListener.class, listener);
    }

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        addListener(TreeNodeClickListener.class, listener);
    }

    public void addNode(TreeNode node) {
        nodes.add(node);
    }

    public List<TreeNode> getNodes() {
        return nodes;
    }

    /**
     * Ignored here; the platform shows or hides the root.
     */
    public void setRootVisible(boolean rootVisible) {
    }

    public void focusNode(TreeNode node) {
    }

    /** What the client sends when the user clicks a node. */
    public void treeNodeClick(String nodeId) {
        TreeNodeEvent e = new TreeNodeEvent(this, nodeId);
        for (TreeNodeClickListener l : getListeners(TreeNodeClickListener.class)) {
            l.treeNodeClick(e);
        }
    }
}
