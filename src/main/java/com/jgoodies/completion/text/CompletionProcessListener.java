package com.jgoodies.completion.text;

import java.util.EventListener;

import javax.swing.text.JTextComponent;

/**
 * Is notified when a completion process has started, been cancelled
 * or succeeded, and can veto a search.
 *
 * @see CompletionManager#addCompletionProcessListener(CompletionProcessListener)
 */
public interface CompletionProcessListener extends EventListener {

    /**
     * Invoked when the state of a completion process has changed.
     *
     * @param evt describes the new state, the text component and the completions
     */
    void completionProcessed(CompletionProcessEvent evt);

    /**
     * Checks and returns whether completions may be searched
     * for the given text component. If any listener returns
     * {@code false}, no search is started.
     *
     * @param textComponent the text component to search completions for
     * @return {@code true} to allow the search, {@code false} to stop it
     */
    boolean searchAllowed(JTextComponent textComponent);

}
