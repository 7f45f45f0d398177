package com.jgoodies.completion.text;

/**
 * Indicates whether the process shall be cancelled.
 */
public interface CompletionState {
    
    /**
     * A simple CompletionState which is never cancelled.
     */
    final static CompletionState NOT_CANCELLED = new CompletionUtils.NotCancelledState();
    
    
    boolean isCancelled();

}
