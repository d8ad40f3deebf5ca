/*
 * Times records through the AbstractTimedProbe hooks: createRecord builds a Record and stores it
 * on the context, enterRecord binds it to the context's thread, and finishRecord emits its event
 * and adds its duration and count to two shared atomic totals. collectAverage drains both totals,
 * so each call reports only the records that finished since the previous call.
 */
package com.zendeno.agent.probe.monitor;

import com.zendeno.agent.probe.DurationCollector;
import com.zendeno.agent.probe.events.ProbeEvent;
import com.zendeno.agent.probe.payload.BasePayloadInfo;
import com.zendeno.api.agent.probe.ProbeContext;

import java.util.concurrent.atomic.AtomicLong;

public class AverageDurationProbe extends AbstractTimedProbe implements DurationCollector {
    private AtomicLong count = new AtomicLong();
    private AtomicLong totalTime = new AtomicLong();

    // result[0] receives the count, result[1] the average time or Long.MIN_VALUE if there was none
    public void collectAverage(ProbeContext context, long[] result) {
        // Each counter is swapped to zero on its own, and the sum is divided with integer
        // division, so a total of 10 time units over 3 records reports an average of 3.
        long c = count.getAndSet(0);
        long time = totalTime.getAndSet(0);
        result[0] = c;
        if (c > 0) {
            result[1] = time / c;
        } else {
            result[1] = Long.MIN_VALUE;
        }
    }

    @Override
    protected Record createRecord(Context context, int telemetryId, String description) {
        Record record = new Record(contextImpl, telemetryId, description, metaData);
        context.record = record;
        return record;
    }

    @Override
    protected void enterRecord(Context context, Record record) {
        contextImpl.bindNode(context.thread, record);
    }

    @Override
    protected void finishRecord(Context context, Record record) {
        ProbeEvent event = contextImpl.buildEvent(context.thread, record, record.getTypeId(), null);
        event.setDescription(contextImpl, record.getEventDescription());
        contextImpl.addEvent(event);
        // The duration is added as a long, so all 64 bits of it are kept.
        totalTime.addAndGet(record.getTime(BasePayloadInfo.DURATION));
        count.addAndGet(record.getCount());
    }
}
