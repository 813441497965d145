// Stand-in for the host platform's tree-menu add-nodes listener.
package kd.bos.form.control.events;

public interface TreeMenuAddNodesListener {
    void addNodes(TreeMenuAddNodesEvent e);
}
