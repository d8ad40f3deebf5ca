package com.zendeno.core.obfuscation;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Maps names back with the log file that yGuard writes: in its &lt;map&gt; element,
 * &lt;package name="com.acme" map="A"/&gt; renames the last part of a package,
 * &lt;class name="com.acme.Foo" map="B"/&gt; the simple name of a class (after the "$" of an inner
 * class) and &lt;field class="com.acme.Foo" name="count" map="a"/&gt; a field; names without an
 * entry stay.
 */
public class YguardNameMapper extends ProguardNameMapper {

    public YguardNameMapper(File mappingFile) throws IOException {
        // read runs from the superclass constructor, so it may use only the superclass maps, which
        // are initialized by then.
        super(mappingFile);
    }

    @Override
    protected void read(File mappingFile) throws IOException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // A log containing a DOCTYPE declaration makes the parse fail, which reaches the
            // caller as an IOException.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            document = factory.newDocumentBuilder().parse(mappingFile);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("invalid yGuard log " + mappingFile, e);
        }
        Map<String, String> packages = new HashMap<String, String>();
        Map<String, String> classes = new HashMap<String, String>();
        for (Element element : elements(document, "package")) {
            packages.put(element.getAttribute("name"), element.getAttribute("map"));
        }
        for (Element element : elements(document, "class")) {
            classes.put(element.getAttribute("name"), element.getAttribute("map"));
        }
        // Every listed class gets an entry, even one whose name stays the same, along with an
        // empty field table.
        for (String className : classes.keySet()) {
            // For example, with package "com.acme" → "A" and class "com.acme.Foo" → "B",
            // "com.acme.Foo" is looked up as "com.A.B".
            String obfuscated = obfuscate(className, packages, classes);
            classNames.put(obfuscated, className);
            fieldNames.put(obfuscated, new HashMap<String, String>());
        }
        for (Element element : elements(document, "field")) {
            // Fields of a class with no class element still get a table under its computed name.
            String obfuscatedClass = obfuscate(element.getAttribute("class"), packages, classes);
            Map<String, String> fields = fieldNames.get(obfuscatedClass);
            if (fields == null) {
                fields = new HashMap<String, String>();
                fieldNames.put(obfuscatedClass, fields);
            }
            fields.put(element.getAttribute("map"), element.getAttribute("name"));
        }
    }

    private static Element[] elements(Document document, String name) {
        NodeList nodes = document.getElementsByTagName(name);
        Element[] elements = new Element[nodes.getLength()];
        for (int i = 0; i < elements.length; i++) {
            elements[i] = (Element) nodes.item(i);
        }
        return elements;
    }

    private static String obfuscate(String className, Map<String, String> packages, Map<String, String> classes) {
        // The simple name starts after the later of '$' and '.'. For example, an unmapped
        // "com.acme.Foo$Bar" becomes the mapped "com.acme.Foo" plus "$Bar".
        int inner = className.lastIndexOf('$');
        int dot = className.lastIndexOf('.');
        String simpleName = className.substring(Math.max(inner, dot) + 1);
        String map = classes.get(className);
        // A missing or empty map keeps the original simple name.
        String name = map == null || map.isEmpty() ? simpleName : map;
        if (inner > dot) {
            return obfuscate(className.substring(0, inner), packages, classes) + "$" + name;
        }
        return dot < 0 ? name : obfuscatePackage(className.substring(0, dot), packages) + "." + name;
    }

    private static String obfuscatePackage(String packageName, Map<String, String> packages) {
        int dot = packageName.lastIndexOf('.');
        String map = packages.get(packageName);
        String name = map == null || map.isEmpty() ? packageName.substring(dot + 1) : map;
        // Each package level is renamed on its own, from the last part up to the first.
        return dot < 0 ? name : obfuscatePackage(packageName.substring(0, dot), packages) + "." + name;
    }
}
