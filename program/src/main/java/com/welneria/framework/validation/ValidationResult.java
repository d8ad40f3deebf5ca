package com.welneria.framework.validation;

/**
 * The outcome of checking settings: success, or a message with the key of the property at fault.
 */
public class ValidationResult {
    /**
     * The shared success value. A null message is what marks success, and its key is null too.
     */
    public static final ValidationResult SUCCESS = new ValidationResult(null, null);

    private final String message;
    private final String problemKey;

    public ValidationResult(String message, String problemKey) {
        this.message = message;
        this.problemKey = problemKey;
    }

    /**
     * Only the message decides; the problem key is never consulted.
     */
    public boolean isSuccess() {
        return message == null;
    }

    public String getMessage() {
        return message;
    }

    public String getProblemKey() {
        return problemKey;
    }
}
