package ru.torteza.schemas;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

/**
 * Class for validating xml using xsd. Methods of this class are just for
 * checking errors in the xml scenario.
 */
public final class XsdValidator {

    // root tag definition
    public static final String SCENARIO = "scenario";
    public static final String FORMS = "forms";
    public static final String UNKNOWN = "unknown";

    private static final String XML_SCHEMA_11 = "http://www.w3.org/XML/XMLSchema/v1.1";
    private static final String XSD_SCENARIO_PATH = "/ru/torteza/schemas/adv/scenario.xsd";
    private static final String XSD_FORM_PATH = "/ru/torteza/schemas/uni/forms.xsd";
    private static volatile DocumentBuilderFactory parserFactory;
    private static volatile SchemaFactory sf;
    private static volatile Schema xsdForm;
    private static volatile Schema xsdScen;

    private XsdValidator() {
    }

    /**
     * Validates xml location specified in {@code file}.
     *
     * @param file xml file
     * @param isSetNameSpace if <code>true</code>, than {@code xmlns} attribute will be added
    automatically if there is none
     * @return list of the validation exceptions is xml is not valid, elsewhere
     * empty list
     * @throws FileNotFoundException if {@code file} does not exist, is a directory
     * rather than a regular file, or for some other reason cannot be opened for
     * reading.
     */
    public static List<SAXParseException> validateXml(File file, boolean isSetNameSpace) throws FileNotFoundException {
        return validate(new FileInputStream(file), isSetNameSpace);
    }

    /**
     * Validates xml passed in {@code form}
     *
     * @param form xml to validate
     * @param isSetNameSpace if <code>true</code>, than {@code xmlns} attribute will be added
    automatically if there is none
     * @return list of the validation exceptions is xml is not valid, elsewhere
     * empty list
     */
    public static List<SAXParseException> validateXml(String form, boolean isSetNameSpace) {
        return validate(new ByteArrayInputStream(form.getBytes(StandardCharsets.UTF_8)), isSetNameSpace);
    }

    /**
     * Validates xml considered by the {@code url}
     *
     * @param url specifies xml
     * @param isSetNameSpace if <code>true</code>, than {@code xmlns} attribute will be added
    automatically if there is none
     * @return list of the validation exceptions is xml is not valid, elsewhere
     * empty list
     * @throws IOException if an I/O error occurs while opening the connection.
     */
    public static List<SAXParseException> validateXml(URL url, boolean isSetNameSpace) throws IOException {
        return validate(url.openStream(), isSetNameSpace);
    }

    /**
     * Find the name of the root element of the xml in {@code file}
     *
     * @param file xml file
     * @return the name of the root element of the xml or {@code null}
     * @throws FileNotFoundException if {@code file} does not exist, is a directory
     * rather than a regular file, or for some other reason cannot be opened for
     * reading.
     */
    public static String getRootElement(File file) throws FileNotFoundException {
        return getRootElement(new FileInputStream(file));
    }

    /**
     * Find the name of the root element of {@code form}
     *
     * @param form xml to validate
     * @return the name of the root element of the xml or {@code null}
     */
    public static String getRootElement(String form) {
        return getRootElement(new ByteArrayInputStream(form.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Find the name of the root element of the xml, specified in {@code url}
     *
     * @param url specifies xml
     * @return the name of the root element of the xml or {@code null}
     * @throws IOException if an I/O error occurs while opening the connection.
     */
    public static String getRootElement(URL url) throws IOException {
        return getRootElement(url.openStream());
    }

    /**
     * Find the name of the root element of the xml in {@code stream}
     *
     * @param stream xml to validate
     * @return the name of the root element of the xml or {@code null}
     */
    public static String getRootElement(InputStream stream) {
        try {
            Document document = getParser().parse(stream);
            Element root = document.getDocumentElement();
            return root.getLocalName();
        } catch (Exception ex) {
            return null;
        } finally {
            Utils.closeStream(stream);
        }

    }

    private static List<SAXParseException> validate(InputStream stream, boolean isSetNameSpace) {
        List<SAXParseException> exceptions = new ArrayList<SAXParseException>();
        try {
            Document document = getParser().parse(stream);
            Element root = document.getDocumentElement();
            Validator validator = getSchema(root.getLocalName());
            if (validator != null) {
                validator.setErrorHandler(new SchemasErrorHandler(exceptions));
                if (isSetNameSpace) {
                    validator.validate(new StreamSource(Utils.nodeToInputStream(document)));
                } else {
                    String strDoc = Utils.toString(root);
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(strDoc.getBytes(StandardCharsets.UTF_8));
                    validator.validate(new StreamSource(inputStream));
                }
            } else {
                exceptions.add(new SAXParseException("This type of document is not supported", null));
            }
        } catch (Exception ex) {
            exceptions.add(new SAXParseException(ex.getMessage(), null));
        } finally {
            Utils.closeStream(stream);
        }
        return exceptions;
    }

    private static DocumentBuilder getParser() throws ParserConfigurationException {
        if (parserFactory == null) {
            // double-checked locking
            synchronized (XsdValidator.class) {
                if (parserFactory == null) {
                    DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                    builderFactory.setNamespaceAware(true);
                    builderFactory.setXIncludeAware(true);
                    builderFactory.setFeature("http://apache.org/xml/features/xinclude/fixup-base-uris", false);
                    // external entities are not resolved
                    builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    parserFactory = builderFactory;
                }
            }
        }
        return parserFactory.newDocumentBuilder();
    }

    private static synchronized Validator getSchema(String type) {
        try {
            Validator xsd;
            Class cls = XsdValidator.class;
            if (FORMS.equals(type)) {
                if (xsdForm == null) {
                    xsdForm = getSchemaFactory().newSchema(new StreamSource(cls.getResourceAsStream(XSD_FORM_PATH)));
                }
                xsd = xsdForm.newValidator();
            } else if (SCENARIO.equals(type)) {
                if (xsdScen == null) {
                    xsdScen = getSchemaFactory().newSchema(new StreamSource(cls.getResourceAsStream(XSD_SCENARIO_PATH)));
                }
                xsd = xsdScen.newValidator();
            } else {
                xsd = null;
            }

            return xsd;
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    private static SchemaFactory getSchemaFactory() {
        if (sf == null) {
            // double-checked locking
            synchronized (XsdValidator.class) {
                if (sf == null) {
                    SchemaFactory factory = SchemaFactory.newInstance(XML_SCHEMA_11);                   
                    factory.setResourceResolver(new ClasspathResourceResolver());
                    sf = factory;
                }
            }
        }
        return sf;
    }
}
