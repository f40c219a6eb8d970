/*
 * Runs Schemas.main with no arguments while System.out is swapped for a buffer, restoring the real
 * stream in finally even if main throws, then checks the captured output starts with "XML is
 * valid".
 */
package ru.torteza.schemas;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class SchemasTest {

    @Test
    public void mainValidatesShippedScenario() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer));
        try {
            Schemas.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(buffer.toString(), buffer.toString().startsWith("XML is valid"));
    }
}
