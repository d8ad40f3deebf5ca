/*
 * Formats cell values of a metric column: the shared NOT_AVAILABLE marker becomes "n/a", numbers
 * are written by TimeFormat using the column's metric type and the current display settings, and
 * anything else is left to the base number formatter.
 */
package com.zendeno.frontend.calltree2;

import com.welneria.framework.gui.CellRenderers;
import com.zendeno.session.config.display.DisplaySettings;
import com.zendeno.frontend.detail.TimeFormat;
import com.zendeno.frontend.ui.detail.metric.MetricType;

@SuppressWarnings("serial")
public class NumericValueFormat extends CellRenderers.NumberFormatter {
   /**
    * Matched by identity, so only this exact instance is rendered as "n/a".
    */
   public static final Object NOT_AVAILABLE = new Object();

   private DisplaySettings settings;
   private MetricType context;

   public NumericValueFormat(MetricType context) {
      super(4, false, true);
      this.context = context;
   }

   public void setSettings(DisplaySettings settings) {
      this.settings = settings;
   }

   @Override
   protected Object convertValue(Object value) {
      if (value == NOT_AVAILABLE)
         return "n/a";
      else {
         if (value instanceof Number) {
            StringBuilder sb = new StringBuilder();
            // Fractions are dropped by longValue before formatting, so 2.7 is written as 2.
            TimeFormat.appendValue(sb, ((Number)value).longValue(), context, settings);
            return sb.toString();
         } else
            return super.convertValue(value);
      }
   }
}
