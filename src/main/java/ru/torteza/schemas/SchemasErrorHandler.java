package ru.torteza.schemas;

import java.util.List;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Collects the errors that the validator reports into a list. Warnings are not
 * collected.
 */
class SchemasErrorHandler implements ErrorHandler {

    private final List<SAXParseException> exceptions;

    /**
     * @param exceptions list the reported errors are added to
     */
    SchemasErrorHandler(List<SAXParseException> exceptions) {
        this.exceptions = exceptions;
    }

    @Override
    public void warning(SAXParseException exception) {
    }

    @Override
    public void error(SAXParseException exception) {
        exceptions.add(exception);
    }

    @Override
    public void fatalError(SAXParseException exception) throws SAXException {
        throw exception;
    }
}
