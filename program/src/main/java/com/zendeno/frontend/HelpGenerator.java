/*
 * Writes a help-topic XML template listing every InspectionType. Each entry holds a title with an
 * optional escaped category and the description as a CDATA literal. When an inspection has more
 * than one option, a nested list of its titled options follows, read from an instance built with a
 * null view. The output goes to template_allInspections.xml in the working directory, encoded as
 * ISO-8859-1 to match the declared XML encoding.
 */
package com.zendeno.frontend;

import com.welneria.framework.util.HtmlExport;
import com.welneria.framework.gui.SwingStyles;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.inspection.model.InspectionType;
import com.zendeno.frontend.heapwalker.views.inspection.config.param.FilterParam;
import com.zendeno.frontend.views.heapwalker.sets.inspection.impl.InspectionImpl;

import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.util.List;

public class HelpGenerator {

    private static final String htmlPrefix = "<html>";

    public static void main(String[] args) throws Exception {
        SwingStyles.initLookAndFeel();
        writeInspectionsTemplate();
    }

    private static void writeInspectionsTemplate() throws Exception {
        PrintWriter pw = new PrintWriter("template_allInspections.xml", "ISO-8859-1");
        writeHeader(pw);
        pw.println("<list>");
        for (InspectionType type : InspectionType.values()) {
            pw.print("<item title=\"");
            pw.print(type.toString());
            String categoryName = type.getCategory().toString();
            // Types with an empty category name get a bare title, without brackets.
            if(!categoryName.isEmpty()) {
                pw.print(" [");
                pw.print(HtmlExport.escape(categoryName, false, true));
                pw.print("]");
            }
            pw.println("\">");
            writeLiteral(pw, type.getDescription());
            pw.println();
            Class<?> aClass = type.getImplementationClass();
            // Each implementation class must have a constructor taking (InspectionType,
            // HeapWalkerView); it is created with a null context only so its options can be
            // read.
            Constructor<?> constructor = aClass.getConstructor(InspectionType.class, HeapWalkerView.class);
            InspectionImpl inspectionBase = (InspectionImpl) constructor.newInstance(type, (HeapWalkerView) null);
            List<FilterParam> options = inspectionBase.getOptions();
            // An inspection with zero or one option gets no option list at all.
            if(options.size() > 1) {
                pw.print("<br/><br/>Configuration options:");
                pw.println("<list>");
               for(FilterParam option : options) {
                    // Options without a title are left out of the list.
                    if(option.getTitle() != null) {
                        pw.print("<item title=\"");
                        pw.print(option.getTitle());
                        pw.print("\">");
                        writeLiteral(pw, option.getDescription());
                        pw.print("</item>");
                    }
                }
                pw.println("</list>");
            }
            pw.print("</item>");
        }
        pw.println("</list>");
        writeFooter(pw);
        pw.close();
	}

    private static void writeHeader(PrintWriter pw) {
        pw.println("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
        pw.println("<!DOCTYPE helptopic PUBLIC \"urn:ej-technologies.com:help:helptopic\" \"http://www.vendor.example/dtd/helptopic.dtd\">");
        pw.println("<helptopic>");
        pw.println("<title>Template</title>");
        pw.println("<body>");
    }

    private static void writeFooter(PrintWriter pw) {
        pw.println("</body>");
        pw.println("</helptopic>");
    }

    /**
     * Drops a leading "<html>" so the description is written as raw content inside CDATA. The text
     * must not be null, because startsWith is called on it.
     */
    private static void writeLiteral(PrintWriter pw, String text) {
        if(text.startsWith(htmlPrefix)) {
            text = text.substring(htmlPrefix.length());
        }
        pw.print("<literal>");
        pw.print("<![CDATA[");
        pw.print(text);
        pw.print("]]>");
        pw.print("</literal>");
    }

}
