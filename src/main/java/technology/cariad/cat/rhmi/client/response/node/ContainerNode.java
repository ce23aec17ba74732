package technology.cariad.cat.rhmi.client.response.node;

import java.util.ArrayList;
import java.util.List;

/**
 * A ContainerNode is a node which cannot directly hold any value, but only other nodes.
 */
public abstract class ContainerNode extends ResponseNode {

    public final List children = new ArrayList();

    public ContainerNode(String name) {
        super(name);
    }

    public void addChild(ResponseNode node) {
        children.add(node);
    }

    public List getChildren() {
        return children;
    }
}
