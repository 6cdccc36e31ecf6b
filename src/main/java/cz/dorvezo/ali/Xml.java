package cz.dorvezo.ali;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * An XML element: provisioning, pushes and screen descriptions travel as these. Values sit in
 * child elements, read by name.
 */
public class Xml {
    private static final Log LOG = new Log(Xml.class);

    private final Element mElement;

    private Xml(Element element) {
        mElement = element;
    }

    /** An empty element named rootName, in a document of its own. */
    public static Xml create(String rootName) {
        try {
            // Each element made here gets its own document. add() creates children in that
            // document so they can be appended.
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            document.appendChild(document.createElement(rootName));
            return new Xml(document.getDocumentElement());
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the document's root element and closes the stream.
     *
     * @return the root element, or null when the stream does not hold well-formed XML
     */
    public static Xml parse(InputStream is) {
        // The stream is closed on success and on failure alike.
        try (InputStream in = is) {
            return new Xml(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
        } catch (Exception e) {
            LOG.warning("Cannot parse XML: %s", e);
            return null;
        }
    }

    public String getText() {
        // Concatenates the text of all descendants, not just direct text.
        return mElement.getTextContent();
    }

    /** The child elements with the given name, in document order. */
    public List<Xml> getChildren(String name) {
        List<Xml> children = new ArrayList<>();
        // Only direct children are searched; deeper elements with the same name are not found.
        for (Node n = mElement.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(name)) {
                children.add(new Xml((Element) n));
            }
        }
        return children;
    }

    /** The text of the first child element with the given name, or null when there is none. */
    public String getString(String name) {
        List<Xml> children = getChildren(name);
        // An empty element gives "", not null. Only a missing element gives null.
        return children.isEmpty() ? null : children.get(0).getText();
    }

    /** Appends a child element holding the text. */
    public Xml add(String name, String text) {
        // The name must be a valid XML name, or createElement throws DOMException.
        Element child = mElement.getOwnerDocument().createElement(name);
        child.setTextContent(text);
        mElement.appendChild(child);
        return this;
    }

    /** The element as XML text. */
    @Override
    public String toString() {
        try {
            StringWriter out = new StringWriter();
            // Serializes this element with its whole subtree, even when it is not the document
            // root.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(mElement), new StreamResult(out));
            return out.toString();
        } catch (TransformerException e) {
            throw new IllegalStateException(e);
        }
    }
}
