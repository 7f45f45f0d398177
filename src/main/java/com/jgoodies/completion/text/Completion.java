package com.jgoodies.completion.text;

import javax.swing.Icon;

/**
 * The object completions contain all the required data 
 * to manage a completion list:
 * a category, a rank, an icon, a replacement text, a display string,
 * additional information, and a flag whether it is auto-insertable.
 * The category is used for grouping, the icon for a nicer look.
 */
public interface Completion {

    /**
     * Returns the text that should be inserted into the document.
     *
     * @return the text that should be inserted into the document.
     */
    String getReplacementText();

    /**
     * Returns the icon that should be used when rendering
     * this object within a completion list.
     *
     * @return the icon that should be used when rendering
     *      this object within a completion list.
     */
    Icon getIcon();

    /**
     * Returns the text representation that should be rendered within the menu.
     *
     * @return the text that should be rendered within the menu
     */
    String getDisplayString();

    /**
     * Returns an additional info object (possibly {@code null})
     * that is rendered within a tooltip. The object is interpreted by the
     * {@link CompletionInfoRenderer}.
     *
     * @return the additional tooltip info
     */
    Object getAdditionalInfo();

    /**
     * Returns the category of this completion or {@code null}.
     * A category is used for grouping the completions when sorting.
     * 
     * @return the category of this completion or {@code null}.
     */
    String getCategory();

    /**
     * Returns the rank - the higher the more important.
     * This value is used for sorting for example methods before
     * other elements.
     * 
     * @return the rank
     */
    int getRank();

    /**
     * Returns whether this completion should be auto-inserted
     * if this is the only item within the completion list. 
     * 
     * @return whether this completion should be auto-inserted
     */
    boolean isAutoInsertable();

}
