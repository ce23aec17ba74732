package technology.cariad.cat.rhmi.client.response.node;

/**
 * ContentNode is a leaf node which actually holds a value. T specifies its type.
 */
abstract class ContentNode<T> extends ResponseNode {

    public final T value;

    public ContentNode(String name, T value) {
        super(name);
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
