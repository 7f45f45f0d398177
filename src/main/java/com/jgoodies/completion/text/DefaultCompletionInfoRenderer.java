package com.jgoodies.completion.text;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Fulfills the {@link CompletionInfoRenderer} interface contract.
 * It simply returns a text area
 * with the same background color as tool tips have
 * that displays the completions additional info as text.
 * 
 * @see Completion#getAdditionalInfo()
 * @see DefaultCompletionRenderer
 */
public class DefaultCompletionInfoRenderer extends JTextArea implements CompletionInfoRenderer {
    
    
    /**
     * Constructs a default completion info renderer
     * that uses a JTextArea as component and receives
     * the tool tip background color.
     */
    public DefaultCompletionInfoRenderer() {
        Color toolTipBackground = UIManager.getColor("ToolTip.background");
        setBackground(toolTipBackground);
    }
    
    
    /**
     * Sets the additional info text. Resets the caret to 0.
     */
    @Override
    public Component getRendererComponent(Completion completion) {
        setText(completion.getAdditionalInfo().toString());
        setCaretPosition(0); // Otherwise it scrolls to the end.
        return this;
    }
    
}
