package technology.cariad.cat.rhmi.client.response.node;

/**
 * A named number value in a response tree.
 */
class NumberNode extends ContentNode<Number> {

    public NumberNode(String name, Number value) {
        super(name, value);
    }
}
