/*
 * Parses license and metadata XML from byte arrays into DOM documents and reads element text from
 * them. Both parsers share one static DocumentBuilderFactory, configured once in a static block.
 * Each wraps any failure in a LicenseException with code 2147500037.
 */
package cytavio;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class XmlUtils {
    /**
     * A new DocumentBuilder is made from it on each parse call.
     */
    public static DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

    static {
        // Keep the parser from resolving external entities.
        try {
            // A ParserConfigurationException from either call is ignored; if this first call
            // throws, the second is never attempted.
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // the platform parser does not support these features
        }
    }

    public static Document parseLicense(byte[] xmldata) throws LicenseException {

        // Null input throws before parsing; any exception from building the parser or parsing is
        // wrapped, with the original as the cause.
        if(xmldata == null) {
            throw new LicenseException(2147500037L, "license xml string is null.");
        } else {
            try {
                ByteArrayInputStream input = new ByteArrayInputStream(xmldata);
                return documentBuilderFactory.newDocumentBuilder().parse(input);
            } catch (Exception e) {
                throw new LicenseException(2147500037L, "license xml parsing error.", e);
            }
        }
    }

    /**
     * Behaves like parseLicense, differing only in its messages.
     */
    public static Document parseMetadata(byte[] xmldata) throws LicenseException {
        if(xmldata == null) {
            throw new LicenseException(2147500037L, "metadata xml string is null.");
        } else {
            try {
                ByteArrayInputStream input = new ByteArrayInputStream(xmldata);
                return documentBuilderFactory.newDocumentBuilder().parse(input);
            } catch (Exception e) {
                throw new LicenseException(2147500037L, "metadata xml parsing error.", e);
            }
        }
    }

    // Returns the text of the last direct child element named tagname that has content.
    public static String getChildText(Element element, String tagname) {
        String value = null;
        NodeList nl = element.getChildNodes();

        for(int i = 0; i < nl.getLength(); ++i) {
            Node node = nl.item(i);
            // Only elements count, so text and comment nodes are skipped.
            if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName() != null && node.getNodeName().equals(tagname)) {
                Element childElem = (Element)node;
                // Only the first child node's value is read, so <a>x<b/>y</a> gives "x", a child
                // element first gives null, and an empty match leaves any earlier value in place.
                if(childElem.getFirstChild() != null) {
                    value = childElem.getFirstChild().getNodeValue();
                }
            }
        }

        return value;
    }

    public static String getFirstTagText(Element element, String tagname) {
        String value = null;
        // Searches all descendants in document order, not only direct children, so a nested match
        // can be returned.
        NodeList nl = element.getElementsByTagName(tagname);
        if(nl.getLength() != 0) {
            Element childElem = (Element)nl.item(0);
            // An empty first match yields null even if later matches have text.
            if(childElem.getFirstChild() != null) {
                value = childElem.getFirstChild().getNodeValue();
            }
        }

        return value;
    }
}
