package com.zendeno.frontend.views.common;

import com.welneria.framework.gui.StyledLabelUtil;
import com.welneria.framework.gui.SwingStyles;
import com.zendeno.agent.probe.Probe;
import com.zendeno.frontend.views.probe.PersistenceIcons;
import com.zendeno.session.ProbeData;

import javax.swing.Icon;

/**
 * Helpers that build the hint text, icon and label for probe events; the two persistence helpers
 * return null for any probe data other than PERSISTENCE.
 */
public class EventTextKt {
    public static String buildPersistenceHint(ProbeData probeData, boolean plural) {
        if (probeData == ProbeData.PERSISTENCE) {
            StringBuilder builder = new StringBuilder();
            builder.append(SwingStyles.htmlWithWidth(400));
            // The wording is plural for hot spot back traces and singular for a single stack
            // trace.
            builder.append(plural ? "The back traces below are not directly associated with the actual execution of the hot spot. They show " : "The stack trace above is not directly associated with the actual execution of the operation. It shows ");
            builder.append("<table border=\"0\" style=\"padding-top:5px\" cellspacing=\"0\">");
            builder.append("<tr><td>&bull;</td><td>where the entity has been <b>acquired</b>, if it already existed</td></tr>");
            builder.append("<tr><td>&bull;</td><td>where the entity has been <b>persisted</b>, if it is newly created</td></tr>");
            builder.append("</table><div></html>");
            return builder.toString();
        } else {
            return null;
        }
    }

    public static Icon getPersistenceIcon(String event, ProbeData probeData, Probe probe) {
        if (probeData == ProbeData.PERSISTENCE) {
            // The icon is chosen by the event's field index in the probe's event metadata.
            return PersistenceIcons.iconFor(probe.getEventMetaData().getFieldIndex(event));
        } else {
            return null;
        }
    }

    public static String formatEventLabel(String event, Probe probe) {
        // Plain escaped text is used unless the probe formats payload operations and the event has
        // a field index.
        if (!probe.isFormatPayloadOperation() || probe.getEventMetaData().getFieldIndex(event) <= -1) {
            return StyledLabelUtil.escape(event);
        } else {
            // Index of the first ':' (char 58).
            int colonIndex = event.indexOf(58);
            // A missing colon or one at the last character gives no split, so the whole event is
            // escaped.
            if (colonIndex <= -1 || colonIndex >= event.length() - 1) {
                return StyledLabelUtil.escape(event);
            } else {
                // the part up to and including the colon is shown bold and gray
                return "{" + event.substring(0, colonIndex + 1).replaceAll(":", "\\\\:") + ":b,f:(80,80,80)}" + StyledLabelUtil.escape(event.substring(colonIndex + 1));
            }
        }
    }
}
