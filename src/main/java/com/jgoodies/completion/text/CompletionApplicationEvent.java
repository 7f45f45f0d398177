package com.jgoodies.completion.text;

import java.util.EventObject;

import javax.swing.text.JTextComponent;

/**
 * Signals that a specific completion has been applied.
 * Indicates, too, the text component to which the completion has been applied.
 */
public final class CompletionApplicationEvent extends EventObject {
    
    private final JTextComponent textComponent;
    private final Completion completion;
    
    CompletionApplicationEvent(CompletionManager completionManager,
            JTextComponent textComponent,
            Completion completion) {
        super(completionManager);
        this.textComponent = textComponent;
        this.completion = completion;
    }


    /**
     * Returns the text pane to which the completion is to be applied.
     * 
     * @return the text component the completion is applied to
     */
    public JTextComponent getTextComponent() {
        return textComponent;
    }
    
    
    /**
     * Returns the completion that is to be applied.
     * 
     * @return the completion to be applied
     */
    public Completion getCompletion() {
        return completion;
    }
    
}
