package com.zendeno.core.protocol.data;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.core.snapshot.ProfilingData;
import com.zendeno.core.stats.StatisticRow;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The monitor usage statistics that the agent answers a MonitorStatisticsRequest with
 * (MONITOR_USAGE_STATS): one row for each monitor, thread or monitor class, as the request grouped
 * them.
 */
public class MonitorEvents extends ProfilingData {

    private final ArrayList<StatisticRow> rows = new ArrayList<>();

    /**
     * Returns the live list, which the next read clears and refills.
     */
    public ArrayList<StatisticRow> getEvents() {
        return rows;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        // Cleared first, so a reused object holds only the rows of the latest answer.
        rows.clear();
        int count = input.readInt();
        for (int i = 0; i < count; i++) {
            rows.add(StatisticRow.read(input));
        }
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        // The row count comes first, then the rows in list order, as read expects.
        output.writeInt(rows.size());
        for (StatisticRow row : rows) {
            row.write(output);
        }
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
