package com.jgoodies.completion.text;

import java.awt.Component;

/**
 * Renders the additional info of a {@link Completion}
 * in the popup that is shown next to the completion popup.
 *
 * @see Completion#getAdditionalInfo()
 * @see DefaultCompletionInfoRenderer
 */
public interface CompletionInfoRenderer {

    /**
     * Returns the component that displays the given completion's additional info.
     *
     * @param completion the completion whose additional info is rendered
     * @return the component that displays the additional info
     */
    Component getRendererComponent(Completion completion);

}
