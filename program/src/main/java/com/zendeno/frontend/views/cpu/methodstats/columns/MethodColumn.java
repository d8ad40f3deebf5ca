package com.zendeno.frontend.views.cpu.methodstats.columns;

import com.zendeno.core.model.MethodInfo;
import com.zendeno.core.model.MethodStatistics;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.frontend.MainPanel;
import com.zendeno.frontend.detail.MethodFormat;
import com.zendeno.frontend.table.ColumnSortType;
import com.zendeno.frontend.views.cpu.methodstats.MethodStatisticsView;

/**
 * The method of a row of the method statistics table, by its name.
 */
public class MethodColumn extends MethodStatisticsColumn {

    public MethodColumn(MethodStatisticsView view) {
        super("Method", view);
    }

    /** The method that the statistics are of, null if the session doesn't know it. */
    public static MethodInfo getMethod(MethodStatistics statistics, MethodStatisticsView view) {
        // Null when the main panel has no method for this id.
        MainPanel mainPanel = view.getWindow().getMainPanel();
        return mainPanel.getMethodInfo(Long.valueOf(statistics.getMethodId()));
    }

    @Override
    public Object getValue(MethodStatistics statistics) {
        MethodInfo method = getMethod(statistics, getView());
        // Methods the session doesn't know get a placeholder, which sorts as text among the names.
        if (method == null)
            return "<unknown method>";
        StringBuilder sb = new StringBuilder();
        // Built through the main panel of the view's window, like the lookup above.
        MethodFormat.appendMethod(sb, method.getClassDescriptor(), method, 0, ElementType.METHOD, true, true,
                getView().getWindow().getMainPanel());
        return sb.toString();
    }

    @Override
    protected ColumnSortType getType() {
        return ColumnSortType.STRING;
    }
}
