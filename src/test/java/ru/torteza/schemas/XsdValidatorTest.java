/*
 * Exercises XsdValidator's string and file validation and its root-element lookup. Most checks
 * reduce each returned SAXParseException through describe to its line number and message code, so
 * expected errors compare as short strings. The boolean argument is true unless a test is about
 * namespace handling.
 */
package ru.torteza.schemas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXParseException;

public class XsdValidatorTest {

    private static final String SCENARIO = "<scenario id=\"1\">\n<payee>Operator</payee>\n"
            + "<amount currency=\"RUB\">10.50</amount>\n<step name=\"pay\" form=\"phone\"/>\n</scenario>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static List<String> describe(List<SAXParseException> exceptions) {
        List<String> result = new ArrayList<String>();
        for (SAXParseException spe : exceptions) {
            result.add(spe.getLineNumber() + " " + spe.getMessage().substring(0, spe.getMessage().indexOf(':')));
        }
        return result;
    }

    @Test
    public void scenarioErrorsHaveTheirLines() {
        assertTrue(XsdValidator.validateXml(SCENARIO, true).isEmpty());
        // Omits id and payee and gives a non-numeric amount; each error keeps the line of the
        // element it belongs to.
        String invalid = "<scenario>\n<amount currency=\"RUB\">ten</amount>\n</scenario>";
        assertEquals(List.of("1 cvc-complex-type.4", "2 cvc-complex-type.2.4.a", "2 cvc-datatype-valid.1.2.1",
                "2 cvc-complex-type.2.2"), describe(XsdValidator.validateXml(invalid, true)));
    }

    @Test
    public void formsErrorsIncludeSharedType() {
        String valid = "<forms>\n<form name=\"phone\"><title>Phone</title>\n"
                + "<field name=\"number\" maxLength=\"10\" required=\"true\"/>\n</form>\n</forms>";
        assertTrue(XsdValidator.validateXml(valid, true).isEmpty());
        String invalid = "<forms>\n<form name=\"phone\">\n"
                + "<field name=\"Number\" maxLength=\"ten\"/>\n</form>\n</forms>";
        assertEquals(List.of("3 cvc-complex-type.2.4.a", "3 cvc-datatype-valid.1.2.1", "3 cvc-attribute.3",
                "3 cvc-pattern-valid", "3 cvc-attribute.3"), describe(XsdValidator.validateXml(invalid, true)));
    }

    @Test
    public void namespaceIsSetOnlyWhenAsked() {
        assertEquals(List.of("1 cvc-elt.1.a"), describe(XsdValidator.validateXml(SCENARIO, false)));
        String declared = SCENARIO.replace("<scenario ", "<scenario xmlns=\"http://payments.example\" ");
        assertTrue(XsdValidator.validateXml(declared, false).isEmpty());
    }

    @Test
    public void nonAsciiTextIsKept() {
        // the tests run with a platform charset that is not UTF-8, see pom.xml
        String text = SCENARIO.replace("Operator", "Caf\u00e9 \u0424");
        assertTrue(XsdValidator.validateXml(text, true).isEmpty());
        String declared = text.replace("<scenario ", "<scenario xmlns=\"http://payments.example\" ");
        assertTrue(XsdValidator.validateXml(declared, false).isEmpty());
    }

    @Test
    public void concurrentValidationsKeepTheirErrors() throws Exception {
        String invalid = "<scenario>\n<amount currency=\"RUB\">ten</amount>\n</scenario>";
        List<Callable<Integer>> tasks = new ArrayList<Callable<Integer>>();
        // Even tasks get the valid document and odd ones the invalid one; invokeAll returns
        // futures in task order, so index i still identifies the document, and error lists mixed
        // between threads would change the counts.
        for (int i = 0; i < 100; i++) {
            String xml = i % 2 == 0 ? SCENARIO : invalid;
            tasks.add(() -> XsdValidator.validateXml(xml, true).size());
        }
        ExecutorService pool = Executors.newFixedThreadPool(4);
        try {
            List<Future<Integer>> results = pool.invokeAll(tasks);
            for (int i = 0; i < results.size(); i++) {
                assertEquals(i % 2 == 0 ? 0 : 4, results.get(i).get().intValue());
            }
        } finally {
            pool.shutdown();
        }
    }

    @Test
    public void includedPartIsValidated() throws Exception {
        File part = folder.newFile("step.xml");
        Files.writeString(part.toPath(), "<step name=\"Pay\"/>");
        String xml = SCENARIO.replace("<scenario ", "<scenario xmlns:xi=\"http://www.w3.org/2001/XInclude\" ")
                .replace("</scenario>", "<xi:include href=\"" + part.toURI() + "\"/>\n</scenario>");
        assertEquals(List.of("5 cvc-pattern-valid", "5 cvc-attribute.3"), describe(XsdValidator.validateXml(xml, true)));
    }

    @Test
    public void unsupportedAndBrokenDocumentsGiveOneEntry() {
        // An unknown root and a root that is never closed each yield one entry instead of an
        // exception.
        List<SAXParseException> unknown = XsdValidator.validateXml("<payment/>", true);
        assertEquals(1, unknown.size());
        assertEquals("This type of document is not supported", unknown.get(0).getMessage());
        List<SAXParseException> broken = XsdValidator.validateXml("<scenario>", true);
        assertEquals(1, broken.size());
        assertTrue(broken.get(0).getMessage(), broken.get(0).getMessage().contains("must start and end within the same entity"));
    }

    @Test(expected = FileNotFoundException.class)
    public void missingFileThrows() throws Exception {
        // The File overload lets a missing file escape as FileNotFoundException rather than an
        // error list.
        XsdValidator.validateXml(new File(folder.getRoot(), "none.xml"), true);
    }

    @Test
    public void rootElementIsLocalName() {
        // The prefix is dropped, a non-ASCII name comes back unchanged, and an unclosed document
        // gives null.
        assertEquals("forms", XsdValidator.getRootElement("<u:forms xmlns:u=\"http://payments.example\"/>"));
        assertEquals("\u0444", XsdValidator.getRootElement("<\u0444/>"));
        assertNull(XsdValidator.getRootElement("<forms>"));
    }
}
