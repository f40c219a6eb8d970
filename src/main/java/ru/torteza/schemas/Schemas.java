/*
 * Validates one fixed XML file through XsdValidator, with the missing root namespace filled in,
 * and prints each error as line:column followed by its message. If there are no errors it prints a
 * success line instead. It then prints the error count and the elapsed seconds.
 */
package ru.torteza.schemas;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

class Schemas {

    private Schemas() {
    }

    public static void main(String[] args) throws FileNotFoundException, ParserConfigurationException, SAXException, TransformerException, IOException {
        long startTime = System.currentTimeMillis();

        String xml = "test/schemas/adv/169.xml";
        List<SAXParseException> exceptions = XsdValidator.validateXml(new File(xml), true);
        if (!exceptions.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (SAXParseException spe : exceptions) {
                sb.append(spe.getLineNumber()).append(":");
                sb.append(spe.getColumnNumber()).append("   ");
                // Collapses each run of two or more whitespace characters into one space, so
                // multi-line parser messages stay readable on one output line.
                sb.append(spe.getMessage().replaceAll("(\\s){2,}", " ")).append('\n');
            }
            System.out.println(sb.toString());
            System.out.println("Number: " + exceptions.size());
        } else {
            System.out.println("XML is valid");
        }

        // Dividing milliseconds by 1000.0F gives fractional seconds; for example, 1534 ms prints
        // as 1.534s.
        System.out.println("Time: " + ((System.currentTimeMillis() - startTime) / 1000.0F) + "s");
    }
}
