package com.zendeno.core.snapshot;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.core.model.CallTrace;

import java.io.IOException;

/**
 * The traces that the call tracer recorded, which the agent sends when tracing stops: after the
 * response header, the indexes where the segments of the recording start, then the traces. Each
 * trace is made by the {@link TraceFactory} set for the GUI's trace rows.
 */
public class CallTraceMessage extends ProfilingData {

    /**
     * Makes the trace objects that a message reads into.
     */
    public interface TraceFactory {
        CallTrace createTrace();
    }

    /**
     * Volatile, so a factory set on one thread is seen by the thread that reads the next message.
     */
    private static volatile TraceFactory traceFactory = new TraceFactory() {
        @Override
        public CallTrace createTrace() {
            return new CallTrace();
        }
    };

    /**
     * Empty, not null, before a read; read replaces both arrays, so the getters never return null.
     */
    private int[] segmentStarts = new int[0];
    private CallTrace[] traces = new CallTrace[0];

    /**
     * Static: applies to every message read afterwards.
     */
    public static void setTraceFactory(TraceFactory factory) {
        traceFactory = factory;
    }

    public int[] getSegmentStarts() {
        return segmentStarts;
    }

    public CallTrace[] getTraces() {
        return traces;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        // Two counted lists in a row, the segment starts and then the traces, as write sends them.
        // A negative count throws NegativeArraySizeException.
        segmentStarts = new int[input.readInt()];
        for (int i = 0; i < segmentStarts.length; i++) {
            segmentStarts[i] = input.readInt();
        }
        traces = new CallTrace[input.readInt()];
        for (int i = 0; i < traces.length; i++) {
            // Each trace comes from the factory, so the GUI can supply its own CallTrace objects;
            // read then fills it from the stream.
            traces[i] = traceFactory.createTrace();
            traces[i].read(input);
        }
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        output.writeInt(segmentStarts.length);
        for (int segmentStart : segmentStarts) {
            output.writeInt(segmentStart);
        }
        output.writeInt(traces.length);
        for (CallTrace trace : traces) {
            trace.write(output);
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
