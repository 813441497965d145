// Stand-in for the host platform's tree view node: its id and children (the rest is display only).
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
    private final String id;
    private final List<TreeNode> children = new ArrayList<>();

    public TreeNode(String parentid, String id, String text, boolean isParent) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setIsOpened(boolean isOpened) {
    }

    public void setIcon(String icon) {
    }

    public void addChild(TreeNode child) {
        children.add(child);
    }

    public List<TreeNode> getChildren() {
        return children;
    }
}
