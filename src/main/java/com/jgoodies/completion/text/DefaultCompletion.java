package com.jgoodies.completion.text;

import javax.swing.Icon;

/**
 * The default completion consists of a replacement text, a display string,
 * an icon, an additional info object, a category name, a rank, an auto-insertable
 * flag, and a caret position. 
 * 
 * @see Completion
 */
public class DefaultCompletion implements Completion{
    
    
    //
    // Instance Fields
    //
    
    private final String replacementText;
    private final String displayString;
    private final Icon icon;
    private final Object additionalInfo;
    private final String category;
    private final int rank;
    private final boolean autoInsertable;
    private final CaretPosition caretPosition;
    
    /**
     * Describes where the caret should be placed after the completion has been inserted.
     */
    public enum CaretPosition {
        START,
        END
    }
    
    
    //
    // Instance Creation
    //

    /**
     * Constructs a default completion
     * that contains the replacement text only,
     * leaving the display string, icon, additional info
     * and category {@code null}.
     * 
     * @param replacementText   the text to be inserted
     */
    public DefaultCompletion(String replacementText) {
        this(replacementText, null);
    }
    
    
    /**
     * Constructs a default completion
     * that holds the replacement text
     * and a display value.
     * The category is set to {@code null} in this case.
     *
     * @param replacementText   the text to be inserted
     * @param displayString     the label representation 
     *                          that should be rendered within the popup menu 
     * @see #DefaultCompletion(String, String, Icon, Object)
     */
    public DefaultCompletion(String replacementText, String displayString) {
        this(replacementText, displayString, null, null);
    }
    
    
    /**
     * Constructs a default completion
     * that holds the replacement text
     * and a display label, an icon and a tooltip info.
     * The category is set to {@code null} in this case.
     *
     * @param replacementText   the text to be inserted
     * @param displayString     the text that should be rendered within the popup menu 
     * @param icon              the icon that should be rendered within the popup menu
     * @param additionalInfo    the additional info that is rendered within a tooltip.
     *                          This is most often a longer text. The object is interpreted by the
     *                          {@link CompletionInfoRenderer}.
     *
     * @see Completion#getAdditionalInfo()
     */
    public DefaultCompletion(String replacementText, String displayString,
            Icon icon, Object additionalInfo) {
        this(replacementText, displayString, icon, additionalInfo, null, 0);
    }
    
    
    /**
     * Constructs a default completion
     * that holds the replacement text
     * and a display label, an icon and a tooltip info.
     * 
     * @param replacementText   the text to be inserted
     * @param displayString     the text that should be rendered within the popup menu 
     * @param icon              the icon that should be rendered within the popup menu 
     * @param additionalInfo    the additional info that is rendered within a tooltip.
     *                          This is most often a longer text. The object is interpreted by the
     *                          {@link CompletionInfoRenderer}.
     * @param category           the category of this completion or {@code null}.
     *                          A category is used for grouping and should be the same
     *                          for multiple completions belonging together, such as methods.
     * @param rank               the rank of this completion used for sorting. Higher ranks
     *                          appear first.
     *      
     * @see Completion#getAdditionalInfo()
     */
    public DefaultCompletion(String replacementText, String displayString,
            Icon icon, Object additionalInfo,
            String category, int rank) {
        this(replacementText, displayString, icon, additionalInfo, category, rank, true, CaretPosition.END);
    }
    
    
    /**
     * Constructs a default completion
     * that holds the replacement text,
     * display label, icon, tooltip info,
     * category and rank and allows
     * to explicitly configure the auto-insertable state.
     * 
     * @param replacementText   the text to be inserted
     * @param displayString     the text that should be rendered within the popup menu 
     * @param icon              the icon that should be rendered within the popup menu 
     * @param additionalInfo    the additional info that is rendered within a tooltip.
     *                          This is most often a longer text. The object is interpreted by the
     *                          {@link CompletionInfoRenderer}.
     * @param category          the category of this completion or {@code null}.
     *                          A category is used for grouping and should be the same
     *                          for multiple completions belonging together, such as methods.
     * @param rank              the rank of this completion used for sorting. Higher ranks
     *                          appear first.
     * @param autoInsertable    whether this completion should be auto-inserted
     *                          if it is the only item within the completion list
     * @param caretPosition     where to place the caret after the completion
     * 
     * @see Completion#getAdditionalInfo()
     * @see Completion#isAutoInsertable()
     */
    public DefaultCompletion(String replacementText, String displayString,
            Icon icon, Object additionalInfo,
            String category, int rank,
            boolean autoInsertable,
            CaretPosition caretPosition) {
        this.replacementText = replacementText;
        this.category        = category;
        this.displayString   = displayString;
        this.icon            = icon;
        this.rank            = rank;
        this.additionalInfo  = additionalInfo;
        this.autoInsertable  = autoInsertable;
        this.caretPosition   = caretPosition;
    }

    
    //
    // Interface Definition
    // 
    
    /**
     * Returns the text that should be inserted into the document.
     * 
     * @return the text that should be inserted into the document.
     */
    @Override
    public String getReplacementText() {
        return replacementText;
    }

    
    /**
     * Returns the text that should be rendered within the popup menu,
     * falling back to the replacement text if no display string is set.
     */
    @Override
    public String getDisplayString() {
        return displayString != null ? displayString : replacementText;
    }

    
    /**
     * Returns the icon that should be rendered within the popup menu.
     */
    @Override
    public Icon getIcon() {
        return icon;
    }

    
    /**
     * Returns the additional info that is rendered within a tooltip.
     */
    @Override
    public Object getAdditionalInfo() {
        return additionalInfo;
    }
    
    
    /**
     * Returns the category of this completion or {@code null}.
     * A category is used for grouping the completions when sorting.
     */
    @Override
    public String getCategory() {
        return category;
    }
    
    
    /**
     * Returns the rank - the higher the more important.
     * This value is used for sorting for example methods before
     * other elements.
     */
    @Override
    public int getRank() {
        return rank;
    }
    
    
    /**
     * Returns whether this completion should be auto-inserted
     * if it is the only item within the completion list.
     * 
     * @return whether this completion should be auto insertable
     */
    @Override
    public boolean isAutoInsertable() {
        return autoInsertable;
    }
    
    
    /**
     * Returns the desired caret position.
     * 
     * @return the caret position to use after the insertion
     */
    public CaretPosition getCaretPosition() {
        return caretPosition;
    }

}
