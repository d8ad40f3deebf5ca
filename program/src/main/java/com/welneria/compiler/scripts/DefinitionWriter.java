package com.welneria.compiler.scripts;

import com.welneria.framework.persistence.AbstractPersistable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Writes a definition that scripts were compiled against, such as their JDK, to a file, so that
 * the compiled scripts can be matched with it.
 */
public class DefinitionWriter {
    public static File write(AbstractPersistable definition) {
        try {
            // A new file on each call, named "definition…" with an ".xml" ending.
            File file = File.createTempFile("definition", ".xml");
            // The file is deleted when the JVM exits normally; callers use it before then.
            file.deleteOnExit();
            Element element = new Element("definition");
            // The definition writes its own settings into the root element.
            definition.writeSettings(element);
            // The stream is closed before the file is returned, so its whole content is on disk.
            try (OutputStream out = new FileOutputStream(file)) {
                new XMLOutputter(Format.getPrettyFormat()).output(new Document(element), out);
            }
            return file;
        } catch (IOException e) {
            // Wrapped unchecked, so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }
}
