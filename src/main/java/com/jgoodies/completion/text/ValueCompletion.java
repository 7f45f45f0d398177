package com.jgoodies.completion.text;

import javax.swing.Icon;

/**
 * The ValueCompletion is parameterized with a Completion's
 * underlying value. In addition to the properties of the
 * DefaultCompletion, a {@link #getValue() value property}
 * and a getter to access it are provided.
 * <p>
 * This type proves useful if the Completion's value is
 * not easily deducible from the replacement text or display string,
 * and is required for any domain-based processing.
 * 
 * @param <V> the type of the completion's underlying value
 * 
 * @see DefaultCompletion
 */
public final class ValueCompletion<V> extends DefaultCompletion {
    
    
    private final V value;


    /**
     * Constructs a valued completion
     * that contains the replacement text and an underlying value,
     * leaving the display string, icon, additional info
     * and category {@code null}.
     * 
     * @param value             an object that is represented by the completion
     * @param replacementText   the text to be inserted
     */
    public ValueCompletion(V value, String replacementText) {
        this(value, replacementText, null);
    }
    
    /**
     * Constructs a valued completion
     * that contains the replacement text,
     * a display label, and an underlying value.
     * The category is set to {@code null} in this case.
     * <p>
     * Can be used, if the display string is easily deductible
     * from the underlying value.
     * In general, value-and-replacement completions
     * make most sense if the displayString and value can be many-to-one.
     *
     * @param value             an object that is represented by the completion
     * @param replacementText   the text to be inserted
     * @param displayString     the text that should be rendered within the popup menu 
     * @see #ValueCompletion(Object, String, String, Icon, Object)
     */
    public ValueCompletion(V value, String replacementText, String displayString) {
        this(value, replacementText, displayString, null, null);
    }
    

    /**
     * Constructs a valued completion that holds an underlying value,
     * replacement text, a display label, icon, and an additional info.
     * The additional info is rendered in a tooltip.
     * <p>
     * Can be used, if the display string is easily deductible
     * from the underlying value.
     * In general, value-and-replacement completions
     * make most sense if the displayString and value can be many-to-one.
     *
     * @param value             an object that is represented by the completion
     * @param replacementText   the text to be inserted
     * @param displayString     the text that should be rendered within the popup menu 
     * @param icon              the icon that should be rendered within the popup menu 
     * @param additionalInfo    the additional info that is rendered within a tooltip.
     *                          This is most often a longer text. The object is interpreted by the
     *                          {@link CompletionInfoRenderer}.
     * @see Completion#getAdditionalInfo()
     */
    public ValueCompletion(V value, String replacementText, String displayString,
            Icon icon, Object additionalInfo) {
        this(value, replacementText, displayString, icon, additionalInfo, null, 0);
    }
    
    
    /**
     * Constructs a valued completion that holds an
     * underlying value, replacement text, a display label, icon,
     * an additional info, and a category with a rank.
     * The additional info is rendered in a tooltip;
     * the category and rank are used for grouping and sorting.
     * <p>
     * Can be used, if the display string is easily deductible
     * from the underlying value.
     * In general, value-and-replacement completions
     * make most sense if the displayString and value can be many-to-one.
     * 
     * @param value             an object that is represented by the completion
     * @param replacementText   the text to be inserted
     * @param displayString     the text that should be rendered within the popup menu 
     * @param icon              the icon that should be rendered within the popup menu 
     * @param additionalInfo    the additional info that is rendered within a tooltip.
     *                          This is most often a longer text. The object is interpreted by the
     *                          {@link CompletionInfoRenderer}.
     * @param category          the category of this completion or {@code null}.
     *                          A category is used for grouping and should be the same
     *                          for multiple completions belonging together, such as methods.
     * @param rank               the rank of this completion used for sorting. Higher ranks
     *                          appear first.
     */
    public ValueCompletion(V value, String replacementText, String displayString,
            Icon icon, Object additionalInfo,
            String category, int rank) {
        this(value, replacementText, displayString, icon, additionalInfo, category, rank, true, CaretPosition.END);
    }
    
    
    /**
     * Constructs a valued completion that holds an
     * underlying value, replacement text, a display label, icon,
     * an additional info, a category with a rank, the auto-insertable
     * state and the caret position.
     * <p>
     * Can be used, if the display string is easily deductible
     * from the underlying value.
     * In general, value-and-replacement completions
     * make most sense if the displayString and value can be many-to-one.
     * 
     * @param value             an object that is represented by the completion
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
     * @param autoInsertable    whether this completion should be auto-inserted 
     *                          if it is the only item within the completion list
     * @param caretPosition     where to place the caret after insertion
     */
    public ValueCompletion(V value, String replacementText, String displayString,
            Icon icon, Object additionalInfo,
            String category, int rank,
            boolean autoInsertable,
            CaretPosition caretPosition) {
        super(replacementText, displayString, icon, additionalInfo, category, rank, autoInsertable, caretPosition);
        this.value = value;
    }


    
    /**
     * Retrieves and returns this completion's underlying value.
     * 
     * @return this completion's underlying value
     */
    public V getValue() {
        return value;
    }

}
