package com.jgoodies.completion.text;

import java.awt.event.KeyEvent;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Drives a {@link CompletionManager} installed on a shown text field
 * through its jobs with real key and mouse events.
 */
class CompletionManagerTest extends CompletionTestCase {

    @Test
    void ctrlSpaceShowsCompletionsInsertsPrefixPreviewsAndInsertsOnEnter() throws Exception {
        type("ca");
        requestCompletions();
        awaitCompletions(Arrays.asList("carbon", "cardigan", "cargo"));
        awaitText("car");
        press(KeyEvent.VK_DOWN);
        awaitText("carbon");
        press(KeyEvent.VK_ENTER);
        awaitCompletions(null);
        awaitApplied("carbon");
        awaitText("carbon");
    }

}
