package com.zendeno.frontend.xml;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The export of a document: it is written to the file and reads back the same.
 */
class XmlExportTest {

    @Test
    void documentWrittenAndReadBack(@TempDir File dir) throws Exception {
        Element steps = new Element("selectionSteps");
        steps.addContent(new Element("allObjects").setAttribute("instanceCount", "12"));
        File file = new File(dir, "report_selection_steps.xml");

        // The write returns true once the file is written. A null third argument is accepted.
        assertTrue(XmlExport.write(file, new Document(steps), null));

        // The file is read back with a plain SAXBuilder, so it must be well-formed XML on its own.
        Element read = new SAXBuilder().build(file).getRootElement();
        assertEquals("selectionSteps", read.getName());
        assertEquals("12", read.getChild("allObjects").getAttributeValue("instanceCount"));
    }
}
