package com.jgoodies.completion.text;

import java.util.List;

/**
 * Takes the completions that a {@link CompletionProcessor} has found
 * and hands them on to the {@link CompletionManager}.
 */
public interface CompletionPublisher {

    /**
     * Publishes the given completions.
     *
     * @param chunks the completions found
     */
    void publish(Completion... chunks);

    /**
     * Publishes the given list of completions.
     *
     * @param completions the completions found
     */
    void publish(List<? extends Completion> completions);

}
