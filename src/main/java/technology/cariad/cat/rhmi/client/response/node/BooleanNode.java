package technology.cariad.cat.rhmi.client.response.node;

/**
 * A named boolean value in a response tree.
 */
class BooleanNode extends ContentNode<Boolean> {

    public BooleanNode(String name, Boolean value) {
        super(name, value);
    }
}
