package com.zendeno.core.comm.request;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.protocol.CommandArguments;
import com.zendeno.core.model.FilterAction;
import com.zendeno.core.model.MethodMatcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The view filter of the CPU views, which the agent applies to the trees it sends: the
 * {@code agent.util.MatchOptions} flags of the filter's mode, then each name pattern with its
 * action (shown or hidden).
 */
public class ViewFilterRequest implements CommandArguments {
    private int matchFlag;
    private final List<FilterAction.FilterRule> rules = new ArrayList<FilterAction.FilterRule>();

    public ViewFilterRequest() {
    }

    public ViewFilterRequest(MethodMatcher viewFilter) {
        // A missing filter becomes MethodMatcher.ALL, so the flags and rules sent always come from
        // some matcher.
        if (viewFilter == null) {
            viewFilter = MethodMatcher.ALL;
        }
        matchFlag = viewFilter.getMatchFlag();
        rules.addAll(viewFilter.getRules());
    }

    public int getMatchFlag() {
        return matchFlag;
    }

    public List<FilterAction.FilterRule> getRules() {
        // Callers get a read-only view; the rules change only through the constructor or read.
        return Collections.unmodifiableList(rules);
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        output.writeInt(matchFlag);
        output.writeInt(rules.size());
        for (FilterAction.FilterRule rule : rules) {
            output.writeUTF(rule.getPattern());
            output.writeByte(rule.getAction().ordinal());
        }
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        matchFlag = input.readInt();
        rules.clear();
        int count = input.readInt();
        for (int i = 0; i < count; i++) {
            final String pattern = input.readUTF();
            // The action arrives as the unsigned byte ordinal that write sends. Each rule read
            // back is an anonymous one holding only the pattern and the action.
            final FilterAction action = FilterAction.values()[input.readUnsignedByte()];
            rules.add(new FilterAction.FilterRule() {
                public String getPattern() {
                    return pattern;
                }

                public FilterAction getAction() {
                    return action;
                }
            });
        }
    }
}
