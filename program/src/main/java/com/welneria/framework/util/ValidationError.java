package com.welneria.framework.util;

import com.welneria.framework.validation.ValidationResult;

/**
 * A failed validation: the message to show and the key of the property that caused it.
 */
public class ValidationError extends ValidationResult {
    /**
     * isSuccess looks only at the message, so a null message reads as success whatever the key.
     */
    public ValidationError(String message, String problemKey) {
        super(message, problemKey);
    }
}
