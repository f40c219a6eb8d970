package ru.torteza.schemas;

import java.io.InputStream;

import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;

/**
 * Serves the schemas that a bundled schema imports from the classpath. The
 * bundled schemas are read without a system id, so a {@code schemaLocation}
 * is looked up by its file name in the {@code /ru/torteza/schemas/} folder.
 */
class ClasspathResourceResolver implements LSResourceResolver {

    @Override
    public LSInput resolveResource(String type, String namespaceURI, String publicId, String systemId, String baseURI) {
        if (systemId == null) {
            return null;
        }
        InputStream stream = ClasspathResourceResolver.class.getResourceAsStream(systemId.substring(systemId.lastIndexOf('/') + 1));
        if (stream == null) {
            return null;
        }
        try {
            DOMImplementationLS ls = (DOMImplementationLS) DOMImplementationRegistry.newInstance().getDOMImplementation("LS");
            LSInput input = ls.createLSInput();
            input.setByteStream(stream);
            input.setSystemId(systemId);
            return input;
        } catch (Exception ex) {
            Utils.closeStream(stream);
            return null;
        }
    }
}
