package com.zendeno.core.stats;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.core.monitor.MonitorStatistic;

import java.io.IOException;

/**
 * A row of the monitor usage statistics: the sums of the contentions of what they are grouped by,
 * a monitor, a thread or a monitor class, whose text is the row's key.
 */
public class StatisticRow extends MonitorStatistic {

    public StatisticRow(String key, long blockCount, long blockDuration, long waitCount, long waitDuration) {
        super(key, blockCount, blockDuration, waitCount, waitDuration);
    }

    /**
     * The key is stored as the superclass's monitor name.
     */
    public String getKey() {
        return getMonitorName();
    }

    public static StatisticRow read(AgentInput input) throws IOException {
        // Java evaluates the arguments left to right, so the values are read in parameter order:
        // key, block count, block duration, wait count, wait duration. This matches write.
        return new StatisticRow(input.readUTF(), input.readLong(), input.readLong(), input.readLong(), input.readLong());
    }

    public void write(AgentOutput output) throws IOException {
        output.writeUTF(getKey());
        output.writeLong(getBlockCount());
        output.writeLong(getBlockDuration());
        output.writeLong(getWaitCount());
        output.writeLong(getWaitDuration());
    }
}
