package technology.cariad.cat.rhmi.client.response.node;

/**
 * An ArrayNode is a ContainerNode which is specialized for homogeneous collections.
 */
public class ArrayNode extends ContainerNode {

    public final String itemName;

    public ArrayNode(String name, String itemName) {
        super(name);
        this.itemName = itemName;
    }

    public String getItemName() {
        return itemName;
    }
}
