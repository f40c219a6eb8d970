/*
 * Serializes DOM nodes to text with a default JAXP Transformer. It also turns a document into a
 * UTF-8 byte stream for schema validation, putting DEFAULT_NS on the root when no xmlns is
 * present. A helper closes input streams without raising errors.
 */
package ru.torteza.schemas;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class Utils {

    private static final String DEFAULT_NS = "http://payments.example";

    private Utils() {
    }

    public static InputStream nodeToInputStream(Document document) throws TransformerException {
        Element root = document.getDocumentElement();
        // The attribute is added only when absent, so an existing default namespace is kept.
        if (!root.hasAttribute("xmlns")) {
            root.setAttribute("xmlns", DEFAULT_NS);
        }
        // The plain text replace rewrites every xmlns="" in the serialized output, including on
        // child elements, to DEFAULT_NS.
        String strDoc = toString(root).replace("xmlns=\"\"", "xmlns=\"" + DEFAULT_NS + "\"");
        return new ByteArrayInputStream(strDoc.getBytes(StandardCharsets.UTF_8));
    }

    public static String toString(Node el) throws TransformerException {
        DOMSource domSource = new DOMSource(el);
        StringWriter sw = new StringWriter();
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        StreamResult sr = new StreamResult(sw);
        transformer.transform(domSource, sr);
        return sw.toString();
    }

    public static void closeStream(InputStream is) {
        if (is != null) {
            try {
                // A failure while closing is swallowed, so callers in finally blocks never see an
                // IOException.
                is.close();
            } catch (IOException ex) {
            }
        }
    }
}
