package com.jgoodies.completion.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * Drives a {@link CompletionManager} installed on a shown text field
 * through its jobs with real key and mouse events.
 */
class CompletionManagerTest extends CompletionTestCase {

    private static final List<String> CA = Arrays.asList("carbon", "cardigan", "cargo");


    @Test
    void ctrlSpaceShowsCompletionsInsertsPrefixPreviewsAndInsertsOnEnter() throws Exception {
        type("ca");
        requestCompletions();
        awaitCompletions(CA);
        awaitText("car");
        press(KeyEvent.VK_DOWN);
        awaitText("carbon");
        press(KeyEvent.VK_ENTER);
        awaitCompletions(null);
        awaitApplied("carbon");
        awaitText("carbon");
    }


    @Test
    void unmodifiableCopyKeepsTheDoubleClickSettingAndRefusesChanges() throws Exception {
        final CompletionManager[] copy = new CompletionManager[1];
        onEdt(new Runnable() {
            @Override
            public void run() {
                manager.setDoubleClickActivationEnabled(false);
                copy[0] = CompletionManager.unmodifiableManager(manager);
                copy[0].addCompletionProcessListener(recorder);
                CompletionManager.uninstall(field);
                copy[0].install(field);
            }
        });
        focus(other);
        focus(field);
        type("ch");
        click(field, new Point(5, 5), 2);
        requestCompletions();
        awaitApplied();
        awaitEvents("STARTED", "SUCCEEDED [cherry]");

        assertThrows(UnsupportedOperationException.class, new Executable() {
            @Override
            public void execute() {
                copy[0].setDoubleClickActivationEnabled(true);
            }
        });
    }


    @Test
    void insertedCompletionPlacesTheCaretWhereItsCaretPositionSays() throws Exception {
        processor.caret = DefaultCompletion.CaretPosition.START;
        type("ca");
        requestCompletions();
        awaitCompletions(CA);
        press(KeyEvent.VK_DOWN);
        press(KeyEvent.VK_ENTER);
        awaitApplied("carbon");
        assertEquals(0, caretPosition());

        processor.caret = DefaultCompletion.CaretPosition.END;
        requestCompletions(); // a single auto-insertable result
        awaitApplied("carbon", "carbon");
        assertEquals("carbon".length(), caretPosition());
    }


    // Helper Code ************************************************************

    private int caretPosition() throws Exception {
        return onEdt(new Callable<Integer>() {
            @Override
            public Integer call() {
                return field.getCaretPosition();
            }
        });
    }

}
