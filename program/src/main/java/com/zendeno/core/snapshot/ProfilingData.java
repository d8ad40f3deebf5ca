/*
 * Holds the header that every response read from the agent starts with, a time stamp followed by
 * an event id, plus the command it answers and a failure state. Subclasses extend read and write
 * by calling the base method first, so the header always comes before their own fields on the
 * wire. Failure is set by the message and throwable constructors or by subclasses while reading.
 * Several getters and setters are aliases over the same fields.
 */
package com.zendeno.core.snapshot;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.io.Transferable;
import com.zendeno.core.session.Command;

import java.io.File;
import java.io.IOException;

/**
 * Base class for profiling data which is read from the agent.
 */
public abstract class ProfilingData implements Transferable {

    /**
     * Shared by setFile and setAnalysisFile, so each overwrites what the other stored.
     */
    protected File file;

    private long timeStamp;
    private int eventId;
    /**
     * The message and throwable constructors set this to true, and subclasses may also assign it
     * while reading.
     */
    protected boolean failed;
    private Command commandType;
    protected Throwable exception;
    private String message;

    protected ProfilingData(String message) {
        this.message = message;
        failed = true;
    }

    protected ProfilingData() {
    }

    protected ProfilingData(boolean failed) {
        this.failed = failed;
    }

    protected ProfilingData(Throwable exception) {
        this.exception = exception;
        failed = true;
    }

    /**
     * Reads the long time stamp before the int event id, the same order write uses. Subclasses
     * read their own fields only after this call.
     */
    @Override
    public void read(AgentInput input, int version) throws IOException {
        timeStamp = input.readLong();
        eventId = input.readInt();
    }

    /**
     * Writes what {@link #read} reads: the time stamp and the event id that head every response.
     */
    @Override
    public void write(AgentOutput output, int version) throws IOException {
        output.writeLong(timeStamp);
        output.writeInt(eventId);
    }

    public abstract boolean isTransient();

    public abstract boolean isPersistent();

    /**
     * By default this ignores both arguments and returns the object unchanged; a subclass may
     * return a replacement.
     */
    public ProfilingData configure(DataConfigurator configurator, DataContext context) {
        return this;
    }

    public int getEventId() {
        return eventId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    /**
     * getCommandType and getCommand read the same field, and setCommand and setCommandType both
     * write it.
     */
    public Command getCommandType() {
        return commandType;
    }

    public Command getCommand() {
        return commandType;
    }

    public void setCommand(Command command) {
        this.commandType = command;
    }

    /**
     * The event id, which is also the id of the request that the data answers.
     */
    public int getId() {
        return eventId;
    }

    public void setId(int id) {
        this.eventId = id;
    }

    /**
     * Same value as getEventId and getId.
     */
    public int getRequestId() {
        return eventId;
    }

    /**
     * Alias of getTimeStamp over the same field.
     */
    public long getTimestamp() {
        return timeStamp;
    }

    public void setTimestamp(long timestamp) {
        this.timeStamp = timestamp;
    }

    public void setCommandType(Command commandType) {
        this.commandType = commandType;
    }

    public boolean isLongRunning() {
        return false;
    }

    public Throwable getException() {
        return exception;
    }

    public boolean isFailed() {
        return failed;
    }

    public String getMessage() {
        return message;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    /**
     * The heap dump file that the analysis answering with this data ran on.
     */
    public void setAnalysisFile(File file) {
        this.file = file;
    }

    public boolean isStateful() {
        return false;
    }

    @Override
    public String toString() {
        // Leaves out the failure flag, the message, the exception and the file.
        return "ProfilingData{" +
               "timeStamp=" + timeStamp +
               ", eventId=" + eventId +
               ", commandType=" + commandType +
               '}';
    }

    /**
     * Does nothing here and, unlike configure, returns no result.
     */
    public void applyConfiguration(DataContext context, DataConfigurator config) {}

}
