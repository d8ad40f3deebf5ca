package com.zendeno.core.command.request.heap;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.core.command.request.ObjectSizeEntry;
import com.zendeno.core.session.heapdump.script.ScriptExpression;

import java.io.IOException;
import java.util.List;

/**
 * An expression that gives a text for one object. The object is sent as its dump id, or as the
 * id of its class for a class object. It is the heap walker's script expression.
 */
public class StringExpressionRequest extends SingleIdRequest implements ScriptExpression {
    private String expression;
    private List<ObjectSizeEntry> sizeEntries;
    private long target;
    private boolean classTarget;

    public StringExpressionRequest(long id, String expression, List<ObjectSizeEntry> sizeEntries) {
        super(id);
        // The expression and the list are kept as given, not copied.
        this.expression = expression;
        this.sizeEntries = sizeEntries;
    }

    public String getExpression() {
        return expression;
    }

    public List<ObjectSizeEntry> getSizeEntries() {
        return sizeEntries;
    }

    /**
     * @param classTarget whether the target is the id of a class rather than of an object
     */
    public void setTarget(long target, boolean classTarget) {
        // The constructor does not set the target, so until this is called write sends 0 and
        // false.
        this.target = target;
        this.classTarget = classTarget;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        expression = input.readUTF();
        sizeEntries = ObjectSizeEntry.read(input);
        // The target and its flag follow the inherited id, the expression and the size entries,
        // and read and write must keep this order.
        target = input.readLong();
        classTarget = input.readBoolean();
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        output.writeUTF(expression);
        ObjectSizeEntry.write(output, sizeEntries);
        output.writeLong(target);
        output.writeBoolean(classTarget);
    }
}
