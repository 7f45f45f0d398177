package com.jgoodies.completion.text;

/**
 * Knows how to search the completions for the content of a text component.
 * A {@link CompletionManager} asks its processor in the background
 * and shows the completions that the processor publishes.
 * Implemented by the caller of this library.
 */
public interface CompletionProcessor {

    /**
     * Searches the completions for the given content and publishes
     * those found through the given publisher. This method is invoked
     * outside the Event Dispatch Thread.
     *
     * @param content          the text component's content at request time
     * @param caretPosition    the caret position at request time
     * @param publisher        takes the completions found
     * @param state            tells whether the search shall be cancelled
     * @return {@code true} if a search has been performed,
     *     {@code false} if not
     */
    boolean search(String content, int caretPosition,
            CompletionPublisher publisher, CompletionState state);

    /**
     * Checks and returns whether the given content shall start
     * an automatic search after the user stopped typing.
     *
     * @param content          the text component's current content
     * @param caretPosition    the current caret position
     * @return {@code true} if completions shall be searched automatically
     */
    boolean isAutoActivatable(String content, int caretPosition);

}
