package com.zendeno.frontend.ui.detail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendeno.cli.CliOption;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.session.export.CommandContext;

import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A page's command line export: the options collected by init, the page's rows written into an
 * HTML document in the file the request names, and no file reported where the page has no data.
 */
class CommandHandlerTest {

    /**
     * The view name holds markup characters so that the title's escaping shows; exportTo writes
     * one row only when there is data and returns whether it had any.
     */
    private static CommandHandler<DialogHost> handler(boolean hasData) {
        CommandHandler<DialogHost> handler = new CommandHandler<DialogHost>(null) {
            @Override
            public String getViewName() {
                return "Usage <stats>";
            }

            @Override
            protected void addCliOptions(List<CliOption> cliOptions) {
                cliOptions.add(new CliOption("type", "monitors|threads", "The grouping."));
            }

            @Override
            protected boolean exportTo(PrintWriter writer, File directory) {
                if (hasData) {
                    writer.println("<tr><td>lock</td></tr>");
                }
                return hasData;
            }
        };
        // init is what collects the options from addCliOptions.
        handler.init();
        return handler;
    }

    @Test
    void collectsOptionsAndWritesTheRowsIntoAnHtmlDocument(@TempDir File dir) throws Exception {
        CommandHandler<DialogHost> handler = handler(true);
        assertEquals("type", handler.getCliOptions().get(0).getName());

        File file = new File(dir, "out.html");
        // export returns the file it wrote.
        assertEquals(file, handler.export(new ExportRequest(file, CommandContext.HTML)));
        String html = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The view name's angle brackets come out escaped in the title.
        assertTrue(html.contains("<title>Usage &lt;stats&gt;</title>"), html);
        assertTrue(html.contains("<tr><td>lock</td></tr>"), html);
        assertTrue(html.trim().endsWith("</html>"), html);

        // With no data, export reports no file.
        assertNull(handler(false).export(new ExportRequest(new File(dir, "empty.html"), CommandContext.HTML)));
    }
}
