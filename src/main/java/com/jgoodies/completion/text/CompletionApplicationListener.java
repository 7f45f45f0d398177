package com.jgoodies.completion.text;

import java.util.EventListener;

/**
 * Is notified when a completion has been applied to a text component.
 *
 * @see CompletionManager#addCompletionApplicationListener(CompletionApplicationListener)
 */
public interface CompletionApplicationListener extends EventListener {

    /**
     * Invoked when a completion has been applied.
     *
     * @param evt describes the applied completion and the text component
     */
    void completionApplied(CompletionApplicationEvent evt);

}
