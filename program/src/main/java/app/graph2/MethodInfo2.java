package app.graph2;

/** Marks the queues of nodes of this package. */
interface MethodInfo2 {
}
