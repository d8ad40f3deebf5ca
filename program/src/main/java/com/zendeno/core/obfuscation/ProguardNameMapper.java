package com.zendeno.core.obfuscation;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps names back with the mapping file that ProGuard writes: a line "original.Class -> a.b:"
 * for each class, followed by indented lines "type field -> a" for its fields and lines with
 * parameter lists for its methods.
 */
public class ProguardNameMapper implements NameMapper {
    /** The original class names by obfuscated name. */
    protected final Map<String, String> classNames = new HashMap<String, String>();
    /** The original field names by obfuscated name, for each obfuscated class name. */
    protected final Map<String, Map<String, String>> fieldNames = new HashMap<String, Map<String, String>>();

    public ProguardNameMapper(File mappingFile) throws IOException {
        read(mappingFile);
    }

    protected void read(File mappingFile) throws IOException {
        try (BufferedReader reader = Files.newBufferedReader(mappingFile.toPath(), StandardCharsets.UTF_8)) {
            Map<String, String> fields = null;
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines without " -> " and comment lines are skipped, including a comment that
                // holds an arrow.
                int arrow = line.indexOf(" -> ");
                if (arrow < 0 || line.trim().startsWith("#")) {
                    continue;
                }
                String original = line.substring(0, arrow).trim();
                String obfuscated = line.substring(arrow + 4).trim();
                // A class line starts in column 0 and ends with ':'. For example, "com.x.Foo ->
                // a.b:" maps "a.b" to "com.x.Foo" and opens a field table for "a.b".
                if (!Character.isWhitespace(line.charAt(0)) && obfuscated.endsWith(":")) {
                    obfuscated = obfuscated.substring(0, obfuscated.length() - 1);
                    classNames.put(obfuscated, original);
                    // A class listed twice gets a fresh table, losing the fields of its first
                    // entry.
                    fields = new HashMap<String, String>();
                    fieldNames.put(obfuscated, fields);
                } else if (fields != null && original.indexOf('(') < 0) {
                    fields.put(obfuscated, original.substring(original.lastIndexOf(' ') + 1));
                }
            }
        }
    }

    /**
     * A class name with dots, or an array type such as "[La.b;" whose element class is mapped.
     */
    @Override
    public String mapClassName(String className) {
        // 0 for a plain name. For "[[La.b;" it is 2, the position of 'L'.
        int element = className.lastIndexOf('[') + 1;
        if (element > 0) {
            // Primitive arrays such as "[I", and names too short to hold a class, come back
            // unchanged.
            if (className.length() < element + 2 || className.charAt(element) != 'L') {
                return className;
            }
            // For example, "[La.b;" keeps "[L", maps "a.b" and appends ";".
            return className.substring(0, element + 1)
                + mapClassName(className.substring(element + 1, className.length() - 1)) + ";";
        }
        String original = classNames.get(className);
        return original != null ? original : className;
    }

    /**
     * @param className the obfuscated name of the class that declares the field
     */
    @Override
    public String mapFieldName(String className, boolean staticField, String fieldName) {
        // Looked up by the mapped-from class name; the static flag is ignored. An unknown class or
        // field returns the name given.
        Map<String, String> fields = fieldNames.get(className);
        String original = fields == null ? null : fields.get(fieldName);
        return original != null ? original : fieldName;
    }
}
