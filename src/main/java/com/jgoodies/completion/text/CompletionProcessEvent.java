package com.jgoodies.completion.text;

import com.jgoodies.common.base.Preconditions;

import java.util.EventObject;
import java.util.List;

import javax.swing.text.JTextComponent;

/**
 * Signals a state change of a completion process:
 * started, cancelled or succeeded.
 * Indicates, too, the text component the completions are computed for,
 * and the completions found.
 */
public final class CompletionProcessEvent extends EventObject {
    
    private final JTextComponent textComponent;
    private final State          state;
    private final List<? extends Completion> completions;

    
    CompletionProcessEvent(CompletionManager completionManager,
            JTextComponent textComponent,
            State state,
            List<? extends Completion> completions) {
        super(completionManager);
        this.textComponent = textComponent;
        this.state = state;
        this.completions = completions;
    }

    
    /**
     * Returns the text pane that is used to get the completions.
     * 
     * @return the text component
     */
    public JTextComponent getTextComponent() {
        return textComponent;
    }
    
    
    /**
     * Returns the current state of the process.
     * 
     * @return the current state
     */
    public State getState() {
        return state;
    }

    
    /**
     * Checks and returns whether the process has started,
     * which means that the state is {@code STARTED}.
     * 
     * @return true if this is a started state
     */
    public boolean isStarted() {
        return state == State.STARTED;
    }
    
    
    /**
     * Checks and returns whether the process is cancelled
     * or succeeded, which means that the state is 
     * {@code CANCELLED} or {@code SUCCEEDED}.
     * 
     * @return true if this is a stopped state.
     */
    public boolean isStopped() {
        return isSucceeded() || isCancelled();
    }
    
    
    /**
     * Checks and returns whether the process is cancelled, 
     * which means that the state is {@code CANCELLED}.
     * 
     * @return true if this is a cancelled state.
     */
    public boolean isCancelled() {
        return state == State.CANCELLED;
    }

    
    /**
     * Checks and returns whether the process has succeeded 
     * which means that the state is {@code SUCCEEDED}.
     * 
     * @return true if this is the succeeded state.
     */
    public boolean isSucceeded() {
        return state == State.SUCCEEDED;
    }
    
    
    /**
     * Returns the completions computed by the process.
     * <p/>
     * <strong>Note:</strong> This method is intended to be called
     * on a SUCCEEDED state only. This method throws an IllegalStateException
     * if called in a different state. It is the receivers responsibility
     * to take care of this requirement.
     *  
     * @return the completions computed by the process
     * @throws IllegalStateException if state is not SUCCEEDED.
     * @see #isSucceeded()
     */
    public List<? extends Completion> getCompletions() {
        Preconditions.checkState(state == State.SUCCEEDED,
                "Completions can be requested only for "
                + "CompletionProcessEvents in SUCCEEDED state."
                );
        return completions;
    }
    
    
    /**
     * Checks and returns whether this event holds completions, 
     * i.e. the completions are non-{@code null} and not empty.
     */
    public boolean hasCompletions() {
        return completions != null && completions.size() > 0;
    }
    
    
    /**
     * Returns a string representation of this EventObject.
     * @return  A a String representation of this EventObject.
     */
    @Override
    public String toString() {
        return getClass().getName() + "[" + paramString() + "]";
    }
    
    
    /**
     * Returns a String with properties that will be output
     * by the toString() method. Subclasses may override
     * this method and append additional properties.
     * 
     * @return a string that represents selected properties of this EventObject
     * @see #toString()
     */
    protected String paramString() {
        StringBuilder builder = new StringBuilder();
        builder.append("state=");
        builder.append(getState());
        builder.append(", hasCompletions=");
        builder.append(hasCompletions());
        builder.append(", component=");
        builder.append(getTextComponent());
        return builder.toString();
    }
    
    
    // Helper Classes *********************************************************
    
    public enum State {
        STARTED,
        CANCELLED,
        SUCCEEDED
    }
    
}
