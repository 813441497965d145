// Stand-in for the host platform's tree-menu click listener.
package kd.bos.form.control.events;

public interface TreeMenuClickListener {
    void treeMenuClick(TreeNodeEvent e);
}
