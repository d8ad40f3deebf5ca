/*
 * Reads one thread's call tree and its overflow tree from the agent and picks which one to show;
 * writing is not supported.
 */
package com.zendeno.core.model;

import com.zendeno.agent.protocol.AgentCommand;
import com.zendeno.agent.protocol.AgentDataReader;
import com.zendeno.agent.protocol.AgentDataWriter;

import java.io.IOException;

/**
 * Full tree snapshot
 * 
 */
public class CallTreeSnapshot implements AgentCommand {

	private Integer threadId;

	private InvocationFilter callTree;

	private InvocationFilter overflowTree;

	/**
	 * @see AgentCommand#read(AgentDataReader, int)
	 */
	@Override
	public void read(AgentDataReader reader, int bufferSize) throws IOException {
		// The layout is the thread id, then for each tree a byte that is 1 when that tree follows.
		threadId = reader.readInt();

		// Both trees are created before their flag is checked, so after read neither is null; an
		// absent tree is just empty.
		callTree = new InvocationFilter();
		if (reader.readByte() == 1)
			callTree.readFrom(reader, null);

		overflowTree = new InvocationFilter();
		if (reader.readByte() == 1)
			overflowTree.readFrom(reader, null);
	}

	/**
	 * @see AgentCommand#write(AgentDataWriter, int)
	 */
	@Override
	public void write(AgentDataWriter writer, int communicationVersion) throws IOException {
		throw new UnsupportedOperationException();
	}

	public Integer getThreadId() {
		return threadId;
	}

	public InvocationFilter getCallTree() {
		return callTree;
	}

	public InvocationFilter getOverflowTree() {
		return overflowTree;
	}

	@Override
	public String toString() {
		return threadId + ":\n" + callTree.toString() + "\n";
	}

	/**
	 * @return tree to use
	 */
	public InvocationFilter getPreferredTree() {

		// The overflow tree is preferred only when it exists and has at least one child. Otherwise
		// the main tree is returned, even if it is empty.
		boolean overflowNull = null == overflowTree;
		boolean overflowEmpty = null != overflowTree && 0 >= overflowTree.getChildCount();
		boolean useOverflowTree = !( overflowNull || overflowEmpty );

		return useOverflowTree ? overflowTree : callTree;
	}
}
