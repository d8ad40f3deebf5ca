package com.zendeno.frontend.detail;

import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.ExecutionSite;
import com.zendeno.core.model.MethodInfo;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.core.util.collections.maps.IdIndex;
import com.welneria.framework.gui.hyperlink.HyperlinkPart;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

/**
 * How the views write an element: a method with or without package and signature (the return
 * type cut where asked), its line number, its class or package alone, and HTML escaped; and a row
 * of a view's CSV export.
 */
class MethodFormatTest {
    private static MethodInfo method(String className, String name, String signature) {
        // Each class gets its own index; only its name matters for formatting.
        ClassDescriptor cls = new ClassDescriptor(new IdIndex<ClassDescriptor>());
        cls.setName(className);
        return new MethodInfo(1L, cls, name, signature);
    }

    private static String write(MethodFormat.Options options, MethodInfo method, int line) {
        StringBuilder sb = new StringBuilder();
        MethodFormat.format(options, sb, method.getClassDescriptor(), method, line, null);
        return sb.toString();
    }

    @Test
    void elementsAsTheViewsWriteThem() {
        MethodInfo add = method("com.app.Store", "add", "(Ljava/lang/String;)V");
        // Full names and the signature as stored, with ":line" appended when line numbers are on.
        assertEquals("com.app.Store.add(Ljava/lang/String;)V:12",
                write(new MethodFormat.Options().setSignatures(true).setLineNumbers(true), add, 12));
        // Without full names the package is dropped. Without the return type the "V" after the
        // parameter list is cut. Line numbers are off, so no line is added.
        assertEquals("Store.add(Ljava/lang/String;)",
                write(new MethodFormat.Options().setFullNames(false).setSignatures(true).setReturnType(false), add, 0));
        // CLASS kind writes only the class, here without package; the line is not written.
        assertEquals("Store", write(new MethodFormat.Options().kind(ElementType.CLASS).setFullNames(false), add, 12));
        // PACKAGE kind writes only the package part of the class name.
        assertEquals("com.app", write(new MethodFormat.Options().kind(ElementType.PACKAGE), add, 12));
        // A class name with no dot lies in the default package, written "<default>".
        assertEquals("<default>", MethodFormat.packageName("Main"));
        // With HTML on, the angle brackets of a constructor name are escaped.
        assertEquals("com.app.Store.&lt;init&gt;",
                write(new MethodFormat.Options().setHtml(true), method("com.app.Store", "<init>", "()V"), 0));
    }

    @Test
    void aCallSiteLinkIsAPartOfTheNodesLabelAndKeptWhereItStays() {
        MethodInfo add = method("com.app.Store", "add", "()V");
        StringBuilder sb = new StringBuilder();
        // With these flags the label is just "Store.add"; the returned parts are its links.
        List<HyperlinkPart> parts = MethodFormat.appendMethod(sb, add.getClassDescriptor(), add, (short) 0, ElementType.METHOD,
                false, false, null, false, false, false, null);
        sb.append(" - ");
        List<HyperlinkPart> linked = MethodFormat.appendLink(sb, new JumpToSiteAction((ExecutionSite) null), parts, true, false, null);
        assertEquals(1, linked.size());
        // The new link starts right after "Store.add - ", at 12.
        assertEquals("Store.add - ".length(), linked.get(0).getStart());

        StringBuilder again = new StringBuilder("Store.add - ");
        // Given the earlier links, a link at the same place is reused as the same object rather
        // than made again.
        List<HyperlinkPart> relinked = MethodFormat.appendLink(again, new JumpToSiteAction((ExecutionSite) null), parts, true, false, linked);
        assertSame(linked.get(0), relinked.get(0));
    }

    @Test
    void aCsvRowWhoseFirstValueIsEmptyKeepsItsColumns() {
        // An empty first value still leaves a leading comma, so the columns stay in place; a value
        // containing a comma is quoted.
        assertEquals(",12,\"a, b\"", FilterProvider.toCsv(Arrays.asList("", "12", "a, b")));
    }
}
