package com.jgoodies.completion.text;

import com.jgoodies.common.base.Preconditions;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Fulfills the ListCellRenderer interface contract
 * as it simply returns the DefaultListCellRenderer's
 * {@link DefaultListCellRenderer#getListCellRendererComponent(JList, Object, int, boolean, boolean)
 * component}, and sets its icon and text.
 * 
 * @see Completion#getDisplayString()
 * @see Completion#getIcon()
 * @see DefaultCompletionInfoRenderer
 */
public class DefaultCompletionRenderer extends DefaultListCellRenderer {
    

    /**
     * Extending the superclass' implementation, this
     * method sets the {@code icon} and {@code text}
     * from the Completion, and returns the renderer component.
     * 
     * @param list the list, passed to the superclass
     * @param value the completion to render
     * @param index the cell index, passed to the superclass
     * @param isSelected whether the cell is selected, passed to the superclass
     * @param cellHasFocus whether the cell has the focus, passed to the superclass
     * @return the rendered label component
     * @throws NullPointerException if the completion display string is {@code null}
     * @see Completion#getDisplayString()
     * @see Completion#getIcon()
     */
    @Override
    public Component getListCellRendererComponent(
            JList list,
            Object   value,
            int      index,
            boolean  isSelected,
            boolean  cellHasFocus) {
        Component component = super.getListCellRendererComponent(
                list,
                value,
                index,
                isSelected,
                cellHasFocus);
        Completion completion = (Completion) value;
        // The display string must not be blank.
        String displayString = Preconditions.checkNotBlank(completion.getDisplayString(),
                "The completion display string must not be null, empty or whitespace.\n" +
                "completion replacement text=%s\n" +
                "completion=%s",
                completion.getReplacementText(),
                completion);
        setIcon(completion.getIcon());
        setText(displayString);
        return component;
    }
     
}
