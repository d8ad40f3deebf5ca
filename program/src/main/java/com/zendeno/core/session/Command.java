/*
 * Maps each message kind of the agent protocol to a fixed numeric id and a flag telling whether
 * the sender waits for a reply. Constants built with the one-argument constructor get the flag
 * false, and fourteen pass true explicitly. fromId turns an id read back into its constant by
 * scanning values() in declaration order, so lookup cost grows with the number of constants.
 */
package com.zendeno.core.session;

/**
 * Commands exchanged with the profiling agent, each with its id and whether a reply is expected.
 */
public enum Command {

    /**
     * Ids are explicit numbers, not ordinals. They ascend with gaps (no constant uses 5, 6, 8, 16
     * or 17), so inserting or reordering constants leaves the wire values unchanged.
     */
    SET_CONNECTION_PARAMETERS(1, true),

    ID_SIZE(2, true),

    HEAP_USAGE(3),

    TOTAL_HEAP_USAGE(4),

    HEAP_DUMP(7),

    EXPAND_INVOCATION_NODE(9),

    EXPAND_HOTSPOT_NODE(10),

    THREAD_DESCRIPTIONS(11),

    HEAP_DUMP_DATA_CLASSES(12),

    HEAP_DUMP_DATA_ALLOCATIONS(13),

    HEAP_DUMP_DATA_SINGLE_INCOMING_REFERENCES(14),

    HEAP_DUMP_DATA_SINGLE_HEAPITEM_DATA(15),

    HEAP_DUMP_DATA_FIRST_HEAPITEM_DATA(18),

    HEAP_DUMP_DATA_NEXT_HEAPITEM_DATA(19),

    HEAP_DUMP_DATA_EXPAND_ALLOCATION_NODE(20),

    HEAP_DUMP_CREATE_DATASET(21),

    TELEMETRY_DATA(22),

    DISCONNECT(23, true),

    ALLOCATION_UPDATE(24),

    EXPAND_ALLOCATION_NODE(25),

    RUN_GC(30),

    GET_LIBRARY_VERSION(31, true),

    SAVE_SNAPSHOT(32),

    GET_LOAD_DATA(33, true),

    SET_VIEW_FILTER(34),

    MONITOR_USAGE_HISTORY(35),

    MONITOR_USAGE_CURRENT(36),

    MONITOR_USAGE_STATS(37),

    SET_RECORD_CPU(38),

    INVOCATION_TREE_UPDATE(41),

    HOTSPOT_TREE_UPDATE(42),

    GET_STATE(44, true),

    GET_PARAMETER_DATA(45, true),

    KILL(46, true),

    HEAP_DUMP_PATH_TO_ROOT(47),

    INTERRUPT(48, true),

    SET_RECORD_ALLOC(49),

    METHOD_GRAPH(50),

    ALLOCATION_HOTSPOT_UPDATE(51),

    EXPAND_ALLOCATION_HOTSPOT_NODE(52),

    HEAP_DUMP_DATA_ALLOCATION_HOTSPOTS(53),

    HEAP_DUMP_DATA_CUMUL_INCOMING_REFERENCES(54),

    HEAP_DUMP_DATA_CUMUL_OUTGOING_REFERENCES(55),

    HEAP_DUMP_DATA_DEEP_SIZE_SET(56),

    PAYLOAD_HOTSPOT_UPDATE(57),

    HEAP_DUMP_DATA_CHRONO(58),

    GET_VM_STATE(59, true),

    GET_CLASSES(60),

    SET_RECORD_THREAD(61),

    GET_PROBE_DESCRIPTIONS(62, true),

    HPROF_DUMP(63),

    SET_TRACE_RECORD(64),

    GET_TRACES(65),

    ENABLE_TRIGGERS(66),

    ENABLE_TRIGGER_GROUPS(67),

    HEAP_DUMP_DATA_HEAPITEM_PRIM_DATA(68),

    HEAP_DUMP_DATA_BIGGEST_OBJECTS(69),

    HEAP_DUMP_DATA_DOMINATED_SUCCESSORS(70),

    SET_RECORD_METHOD_STATISTICS(71),

    GET_METHOD_STATISTICS(72),

    SET_RECORD_MONITORS(73),

    THREAD_DUMP(74),

    GET_MONITOR_TAG(75),

    GET_LOAD_INFO_INITIAL(76, true),

    GET_LOAD_INFO_CONNECTED(77),

    HEAP_DUMP_DATA_EXPAND_ALLOCATION_HOTSPOT(78),

    GET_EXECUTION_SITES(79),

    HEAP_DUMP_DATA_TO_STRING(80),

    HEAP_DUMP_EVAL_BOOLEAN_EXPRESSION(82),

    HEAP_DUMP_EVAL_TO_STRING(83),

    HEAP_DUMP_EVAL_PRIMITIVE(84),

    GET_PROBE_EVENT_DATA(85),

    GET_PROBE_TELEMETRIES_DATA(86),

    SET_RECORD_PROBE_DATA(87),

    HEAP_DUMP_STRING_SCRIPT(88),

    HEAP_DUMP_PATH_BETWEEN_OBJECTS(89),

    SET_PROBE_TRACKING(90),

    SNAPSHOT_UPDATE_LEGACY(91),

    GET_CONTROL_OBJECT_TAG(92),

    INIT_RECORDINGS(93, true),

    PING(94, true),

    HEAP_DUMP_DATA_SINGLE_OUTGOING_REFERENCES(95),

    MBEAN_LIST(96),

    MBEAN_DATA(97),

    MBEAN_OPERATION(98),

    MBEAN_SET_ATTRIBUTE(99),

    SET_MBEAN_TELEMETRIES(100),

    SET_SCRIPT_TELEMETRIES(101),

    GET_JAVA_SCRIPT_TREE(102),

    HEAP_DUMP_DATA_STRING_DATA(103),

    HEAP_DUMP_EVAL_STRING_EXPRESSION(104),

    PAYLOAD_CALLTREE_UPDATE(105),

    EXPAND_PAYLOAD_CALLTREE_NODE(106),

    QUICK_INFO_ALLOCATION_NODE(107),

    QUICK_INFO_INVOCATION_NODE(108),

    QUICK_INFO_PAYLOAD_CALLTREE_NODE(109),

    HEAP_DUMP_DATA_QUICK_INFO_ALLOCATION_NODE(110),

    GET_PAYLOAD_DESCRIPTORS(111),;


    /**
     * The wire value that fromId compares against. It is set once in the constructor.
     */
    private int commandId;

    /**
     * True only for constants declared with the two-argument form and true, such as PING.
     */
    private boolean replyExpected;

    /**
     * Returns the command with the given id.
     */
    public static Command fromId(int id) {
        // Linear scan over a fresh values() array. For example, fromId(23) returns DISCONNECT
        // after passing the 17 constants declared before it.
        for (Command commandType : values()) {
            if (commandType.getId() == id) {
                return commandType;
            }
        }
        // An unknown id such as 5 ends in AssertionError, which is an Error, so a caller's catch
        // of Exception does not intercept it.
        throw new AssertionError("no command type with id " + id + " found");
    }

    /**
     * Defaults replyExpected to false for the constants that pass only an id.
     */
    private Command(int commandId) {
        this(commandId, false);
    }

    private Command(int commandId, boolean replyExpected) {
        this.commandId = commandId;
        this.replyExpected = replyExpected;
    }

    public int getId() {
        return commandId;
    }

    public boolean isReplyExpected() {
        return replyExpected;
    }

}
