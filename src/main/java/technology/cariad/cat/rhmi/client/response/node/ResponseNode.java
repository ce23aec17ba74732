package technology.cariad.cat.rhmi.client.response.node;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A ResponseNode is the base node type for all other response tree nodes. It has an attribute list,
 * but no other properties.
 */
public abstract class ResponseNode {

    public final String name;
    public final List attributes;

    public ResponseNode(String name) {
        this.name = name;

        attributes = new ArrayList();
    }

    public void addAttributeList(List list) {
        attributes.addAll(list);
    }

    public final void addAttributes(Pair ... attributes) {
        this.attributes.addAll(Arrays.asList(attributes));
    }

    public List getAttributes() {
        return attributes;
    }

    public String getName() {
        return name;
    }
}
