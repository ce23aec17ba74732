package technology.cariad.cat.rhmi.client.response.node;

/**
 * A DictionaryNode is a ContainerNode with special put() methods for various kind of values.
 */
public class DictionaryNode extends ContainerNode {

    public DictionaryNode(String name) {
        super(name);
    }

    public static DictionaryNode createRoot() {
        return new DictionaryNode(ResponseRenderer.ROOT_NODE_ID);
    }

    public void putBoolean(String name, Boolean value) {
        addChild(new BooleanNode(name, value));
    }

    public void putNumber(String name, Number value) {
        addChild(new NumberNode(name, value));
    }

    public void putString(String name, String value) {
        addChild(new StringNode(name, value));
    }
}
