package technology.cariad.cat.rhmi.client.response.node;

/**
 * A named string value in a response tree.
 */
public class StringNode extends ContentNode<String> {

    public StringNode(String name, String value) {
        super(name, value);
    }
}
