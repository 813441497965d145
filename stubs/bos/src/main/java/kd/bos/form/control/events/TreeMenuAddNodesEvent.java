// Stand-in for the host platform's tree-menu add-nodes event: listeners may edit the node list before it shows.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.tree.TreeMenuNode;

public class TreeMenuAddNodesEvent extends EventObject {
    private final List<TreeMenuNode> nodes;

    public TreeMenuAddNodesEvent(Object source, List<TreeMenuNode> nodes) {
        super(source);
        this.nodes = nodes;
    }

    public List<TreeMenuNode> getNodes() {
        return nodes;
    }
}
