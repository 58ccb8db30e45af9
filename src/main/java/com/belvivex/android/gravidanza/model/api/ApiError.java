package com.belvivex.android.gravidanza.model.api;

/**
 * Base class for errors that happen during an API interaction
 */
public class ApiError extends Exception {

    /**
     * Creates a new ApiError instance.
     */
    public ApiError(String errorMessage, Throwable cause) {
        // Keeps the underlying cause so it can be read back with getCause().
        super(errorMessage, cause);
    }
}
