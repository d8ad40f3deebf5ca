package com.zendeno.classdesc;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ClassDescriberTest {
    /**
     * An array of a package-private class becomes an array of the public interface with the most
     * methods; a package-private class becomes its public superclass.
     */
    @Test
    void mainPrintsTheAccessibleTypesOfTwoJdkClasses() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            ClassDescriber.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("class [Ljava.awt.image.ImageObserver;\nclass java.awt.AWTEvent\n",
            printed.toString().replace(System.lineSeparator(), "\n"));
    }
}
