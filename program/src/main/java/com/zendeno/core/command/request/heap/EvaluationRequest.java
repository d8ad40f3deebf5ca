package com.zendeno.core.command.request.heap;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.protocol.CommandArguments;
import com.zendeno.core.command.request.ObjectSizeEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Expressions to evaluate on objects of the heap dump, each with the objects it reads and the
 * sizes of their records.
 */
public class EvaluationRequest implements CommandArguments {
    private List<Expression> expressions;

    public EvaluationRequest(List<Expression> expressions) {
        this.expressions = expressions;
    }

    public List<Expression> getExpressions() {
        return expressions;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        expressions = new ArrayList<Expression>();
        for (int i = input.readInt(); i > 0; i--) {
            // A count of zero or less reads as no expressions.
            expressions.add(new Expression(input.readUTF(), ObjectSizeEntry.read(input)));
        }
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        // Each expression sends its text, then its size entries as ObjectSizeEntry writes them: a
        // count, then id and size pairs.
        output.writeInt(expressions.size());
        for (Expression expression : expressions) {
            output.writeUTF(expression.getText());
            ObjectSizeEntry.write(output, expression.getSizeEntries());
        }
    }

    public static class Expression {
        private final String text;
        private final List<ObjectSizeEntry> sizeEntries;

        /**
         * The given list is kept as it is, so sizes set later on its entries are sent with the
         * expression.
         */
        public Expression(String text, List<ObjectSizeEntry> sizeEntries) {
            this.text = text;
            this.sizeEntries = sizeEntries;
        }

        public String getText() {
            return text;
        }

        public List<ObjectSizeEntry> getSizeEntries() {
            return sizeEntries;
        }
    }
}
