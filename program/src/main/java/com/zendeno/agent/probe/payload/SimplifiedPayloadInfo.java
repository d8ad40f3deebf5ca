package com.zendeno.agent.probe.payload;

/**
 * A recorded payload whose description is an SQL statement, with its literal values (quoted
 * strings and numbers) replaced by {@code ?}, so that statements that differ only in their
 * parameters are merged.
 */
public class SimplifiedPayloadInfo extends WrappedPayloadInfo {
    public SimplifiedPayloadInfo(BasePayloadInfo payload) {
        super(payload);
        String description = payload.getDescription();
        if (description != null) {
            // Quoted strings, with '' as an escaped quote, are replaced first and then standalone
            // numbers. So a = 'x''y' AND b = 12.5 becomes a = ? AND b = ?, while t1 keeps its
            // digit.
            setDescription(description.replaceAll("'(?:[^']|'')*'", "?").replaceAll("\\b\\d+(?:\\.\\d+)?\\b", "?"));
        }
    }

    @Override
    public SimplifiedPayloadInfo withAggregateWeight(boolean aggregateWeight) {
        // Overridden only to return this type for chaining.
        super.withAggregateWeight(aggregateWeight);
        return this;
    }
}
