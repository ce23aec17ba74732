/*
 * Turns a tree of response nodes into one string, either JSON or XML, chosen by render. renderJson
 * maps the tree through the recursive toJson into org.json values, while renderXml calls
 * writeHeader, then the recursive writeNode (or a NoData placeholder for an empty root), then
 * writeFooter, and finally NFKC-normalizes the text. writeHeader must run first because it binds
 * the serializer to the writer and opens the two wrapper elements that writeFooter later closes.
 */
package technology.cariad.cat.rhmi.client.response.node;

import android.util.Pair;
import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.text.Normalizer;
import java.util.List;

import kotlin.text.Charsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

import technology.cariad.cat.lcclog.LogFunctionsKt;

/**
 * ResponseRenderer is the super class which knows how to render a response tree structure into a
 * string in a desired format such as xml or json.
 */
public abstract class ResponseRenderer {

    /**
     * Its name is written as the encoding in the XML declaration.
     */
    private static final Charset UTF_8 = Charsets.UTF_8;

    private static final String CUSTOM_NAMESPACE = "http://remotehmi.example/CUSTOM";
    private static final String SCXML_NAMESPACE = "http://www.w3.org/2005/07/scxml";

    /**
     * DictionaryNode.createRoot uses this name, and writeNode treats a container carrying it as a
     * virtual root: only its children are written, with no tag and no attributes of its own.
     */
    static final String ROOT_NODE_ID = "root_node_id";

    /**
     * Each attribute Pair must hold two Strings, because a non-String entry throws
     * ClassCastException at the cast. Attributes are written without a namespace and in list
     * order, so this must run right after startTag and before any text or child tag.
     */
    public static void writeAttributes(ResponseNode node, XmlSerializer serializer) throws IOException {
        List<Pair> attributes = node.getAttributes();
        for (Pair entry : attributes) {
            serializer.attribute("", (String) entry.first, (String) entry.second);
        }
    }

    /**
     * arrayItemName is non-null only for the direct children of an ArrayNode, and it replaces
     * their own names. For example, an ArrayNode "items" with item name "item" and children "a"
     * and "b" becomes <items><item>…</item><item>…</item></items>.
     */
    public static void writeNode(ResponseNode node, XmlSerializer serializer, String arrayItemName) throws IOException {

        // Use the array item name as the name for tags in an array, otherwise use the node name
        String tagName = arrayItemName != null ? arrayItemName : node.getName();

        if (node instanceof ContentNode) {
            serializer.startTag("", tagName);

            writeAttributes(node, serializer);

            Object value = ((ContentNode) node).getValue();
            // A null value writes the element with no text content.
            if (value != null) {
                serializer.text(String.valueOf(value));
            }

            serializer.endTag("", tagName);
        } else if (node instanceof ContainerNode) {

            // The virtual root node at the top container node will be omitted
            boolean isVirtualRoot = ROOT_NODE_ID.equals(tagName);

            if (!isVirtualRoot) {
                serializer.startTag("", tagName);

                writeAttributes(node, serializer);
            }

            // Use the array node name to name nodes within the array
            String itemName = node instanceof ArrayNode ? ((ArrayNode) node).getItemName() : null;
            List<ResponseNode> children = ((ContainerNode) node).getChildren();
            for (ResponseNode child : children) {
                writeNode(child, serializer, itemName);
            }

            if (!isVirtualRoot) {
                serializer.endTag("", tagName);
            }
        } else {
            // Any other node type writes nothing and is only logged, so the document stays
            // well-formed.
            LogFunctionsKt.logError("RHMIService", null,
                    () -> "emitNode(): Unknown node type " + node.getClass().getCanonicalName());
        }
    }

    /**
     * Closes the two elements in reverse order of writeHeader, so it must follow it.
     */
    public static void writeFooter(XmlSerializer serializer) throws IOException {
        serializer.endTag(CUSTOM_NAMESPACE, "dataUpdate");
        serializer.endTag(SCXML_NAMESPACE, "data");

        serializer.endDocument();
    }

    /**
     * Returns a JSONArray, a JSONObject, the leaf's raw value, JSONObject.NULL, or null for an
     * unknown node type.
     */
    public static Object toJson(ResponseNode node) throws JSONException {
        if (node instanceof ContainerNode) {
            // Item names and child names are dropped in JSON, and the array keeps only the child
            // values in their order.
            if (node instanceof ArrayNode) {
                JSONArray jsonArray = new JSONArray();
                List<ResponseNode> childNodes = ((ArrayNode) node).getChildren();
                for (ResponseNode childNode : childNodes) {
                    jsonArray.put(toJson(childNode));
                }

                return jsonArray;
            } else if (node instanceof DictionaryNode) {
                JSONObject jsonObject = new JSONObject();
                List<ResponseNode> childNodes = ((DictionaryNode) node).getChildren();
                for (ResponseNode childNode : childNodes) {
                    // JSONObject.put replaces an earlier value under the same key, so if two
                    // children share a name, the later one wins.
                    jsonObject.put(childNode.getName(), toJson(childNode));
                }
                return jsonObject;
            } else {
                LogFunctionsKt.logError("RHMIService", null,
                        () -> "getNodeAsJSON(): Unknown container node type " + node.getClass().getCanonicalName());
            }
        } else if (node instanceof ContentNode) {
            Object value = ((ContentNode) node).getValue();
            // JSONObject.NULL is used so that a key with a null value is still kept in the object.
            return value != null ? value : JSONObject.NULL;
        } else {
            LogFunctionsKt.logError("RHMIService", null,
                    () -> "getNodeAsJSON(): Unknown response node type " + node.getClass().getCanonicalName());
        }

        return null;
    }

    public static String render(ContainerNode rootNode, boolean outputAsJson) throws IOException, JSONException {
        if (outputAsJson) {
            return renderJson(rootNode);
        } else {
            return renderXml(rootNode);
        }
    }

    public static String renderJson(ContainerNode rootNode) throws JSONException {
        Object jsonValue = toJson(rootNode);
        // toJson yields null only for an unknown container type at the root, and that case renders
        // as an empty string.
        return jsonValue != null ? jsonValue.toString() : "";
    }

    public static String renderXml(ContainerNode rootNode) throws IOException {
        StringWriter writer = new StringWriter();

        XmlSerializer serializer = Xml.newSerializer();

        writeHeader(writer, serializer);

        List children = rootNode.getChildren();
        // An empty root writes <metadata><pageType>NoData</pageType></metadata> inside the wrapper
        // instead of the tree.
        if (children.isEmpty()) {
            serializer.startTag("", "metadata");
            serializer.startTag("", "pageType");
            serializer.text("NoData");
            serializer.endTag("", "pageType");
            serializer.endTag("", "metadata");
        } else {
            writeNode(rootNode, serializer, null);
        }

        writeFooter(serializer);
        // Flushing is needed so that buffered serializer output reaches the StringWriter before
        // toString reads it.
        serializer.flush();

        // NFKC folds compatibility characters, for example the ligature "ﬁ" into "fi" and
        // full-width digits into ASCII digits.
        String xml = writer.toString();

        // Normalize the output into NFKC form
        return Normalizer.normalize(xml, Normalizer.Form.NFKC);
    }

    public static void writeHeader(StringWriter writer, XmlSerializer serializer) throws IOException {
        serializer.setOutput(writer);

        // The second argument marks the document as standalone in the XML declaration.
        serializer.startDocument(UTF_8.name(), true);
        serializer.text("\n");

        // Prefixes must be registered before the first namespaced startTag so that they are
        // declared on the data element.
        serializer.setPrefix("hmi", CUSTOM_NAMESPACE);
        serializer.setPrefix("sc", SCXML_NAMESPACE);

        serializer.startTag(SCXML_NAMESPACE, "data");
        serializer.attribute("", "name", "rhmidata");
        // dataUpdate is left open, and the body written by writeNode becomes its content.
        serializer.startTag(CUSTOM_NAMESPACE, "dataUpdate");
    }
}
