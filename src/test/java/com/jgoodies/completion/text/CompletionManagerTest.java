/*
 * Each test types into the shown field through the Robot of CompletionTestCase, then asks for
 * completions with Ctrl+Space or a double click. It polls the field text, the shown JList and the
 * Recorder's lists until they reach the expected state. The shared WordProcessor is tuned per test
 * through its volatile fields to force a case: a single auto-insertable hit, no search, no hits,
 * or a thrown failure. Manager settings are changed inside onEdt, so they take effect between UI
 * events on the dispatch thread.
 */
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

    /**
     * The three WORDS that start with "ca", in list order; their common prefix is "car".
     */
    private static final List<String> CA = Arrays.asList("carbon", "cardigan", "cargo");


    /**
     * Typing ca and pressing Ctrl+Space shows the three ca words and extends the text to their
     * common prefix car. The first Down previews carbon in the field, and Enter hides the popup
     * and reports carbon once to the application listener.
     */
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


    /**
     * The second manager shares the processor and records into the same Recorder; clicking other
     * makes it the active one. Escape there restores ca. After uninstall, a Ctrl+Space in other
     * must start nothing, so the events remain one STARTED and one SUCCEEDED pair.
     */
    @Test
    void focusActivatesTheInstalledManagerAndUninstallRemovesIt() throws Exception {
        final CompletionManager otherManager = new CompletionManager(processor);
        onEdt(new Runnable() {
            @Override
            public void run() {
                otherManager.addCompletionProcessListener(recorder);
                otherManager.install(other);
            }
        });
        focus(other);
        type("ca");
        requestCompletions();
        awaitCompletions(CA);
        awaitText(other, "car");
        press(KeyEvent.VK_ESCAPE);
        awaitText(other, "ca");
        onEdt(new Runnable() {
            @Override
            public void run() {
                CompletionManager.uninstall(other);
            }
        });
        assertNull(CompletionManager.getManager(other));
        requestCompletions();
        // Waiting until x appears ensures the earlier Ctrl+Space key event has been dispatched
        // before the events are checked.
        type("x");
        awaitText(other, "cax");
        assertEquals(Arrays.asList("STARTED", "SUCCEEDED " + CA), recorder.events);
        assertNull(shownCompletions());

        // activate is expected to throw IllegalArgumentException for a field with no manager, and
        // IllegalStateException for field, which has the fixture's manager installed.
        assertThrows(IllegalArgumentException.class, new Executable() {
            @Override
            public void execute() {
                otherManager.activate(new JTextField());
            }
        });
        assertThrows(IllegalStateException.class, new Executable() {
            @Override
            public void execute() {
                otherManager.activate(field);
            }
        });
    }


    /**
     * ch matches only cherry, which is auto-insertable, so it is applied at once and no popup
     * appears. With auto completion off, the same single hit is listed instead. With auto
     * completion back on but the hit not auto-insertable, it is listed too, and applied still
     * holds only the first insertion.
     */
    @Test
    void singleAutoInsertableResultIsInsertedWithoutPopup() throws Exception {
        type("ch");
        requestCompletions();
        awaitApplied("cherry");
        awaitText("cherry");
        assertNull(shownCompletions());

        onEdt(new Runnable() {
            @Override
            public void run() {
                manager.setAutoCompletionEnabled(false);
            }
        });
        requestCompletions();
        awaitCompletions(Arrays.asList("cherry"));
        press(KeyEvent.VK_ESCAPE);
        awaitCompletions(null);

        onEdt(new Runnable() {
            @Override
            public void run() {
                manager.setAutoCompletionEnabled(true);
                // The processor reads this volatile field in its background search, so the change
                // is seen there.
                processor.autoInsertable = false;
            }
        });
        requestCompletions();
        awaitCompletions(Arrays.asList("cherry"));
        assertEquals(Arrays.asList("cherry"), recorder.applied);
    }


    /**
     * With prefix completion off, the content stays ca even though all three matches share car.
     */
    @Test
    void disabledPrefixCompletionKeepsTheContent() throws Exception {
        onEdt(new Runnable() {
            @Override
            public void run() {
                manager.setPrefixCompletionEnabled(false);
            }
        });
        type("ca");
        requestCompletions();
        // Waiting for SUCCEEDED first ensures the search has finished before the test checks that
        // the text is unchanged.
        awaitEvents("STARTED", "SUCCEEDED " + CA);
        awaitText("ca");
        awaitCompletions(CA);
    }


    /**
     * Unlike Ctrl+Space, a double click lists the single cherry match instead of inserting it, and
     * applies nothing.
     */
    @Test
    void doubleClickShowsCompletionsWithoutAutoInsert() throws Exception {
        type("ch");
        click(field, new Point(5, 5), 2);
        awaitCompletions(Arrays.asList("cherry"));
        awaitText("ch");
        assertEquals(Collections.emptyList(), recorder.applied);
    }


    /**
     * The unmodifiable copy is taken after double click activation is turned off and keeps that
     * setting. The double click therefore starts no search, and only the following Ctrl+Space
     * yields the STARTED and SUCCEEDED pair. The copy's setters throw
     * UnsupportedOperationException.
     */
    @Test
    void unmodifiableCopyKeepsTheDoubleClickSettingAndRefusesChanges() throws Exception {
        final CompletionManager[] copy = new CompletionManager[1];
        onEdt(new Runnable() {
            @Override
            public void run() {
                manager.setDoubleClickActivationEnabled(false);
                copy[0] = CompletionManager.unmodifiableManager(manager);
                copy[0].addCompletionProcessListener(recorder);
                // The fixture's manager is uninstalled first, so the copy is the only manager on
                // field.
                CompletionManager.uninstall(field);
                copy[0].install(field);
            }
        });
        // Moving the focus away and back activates the copy on field, the way focus activates an
        // installed manager in the second test.
        focus(other);
        focus(field);
        type("ch");
        click(field, new Point(5, 5), 2);
        requestCompletions();
        awaitEvents("STARTED", "SUCCEEDED [cherry]");

        assertThrows(UnsupportedOperationException.class, new Executable() {
            @Override
            public void execute() {
                copy[0].setDoubleClickActivationEnabled(true);
            }
        });
    }


    /**
     * START leaves the caret at 0 after inserting carbon. With END, the next request on content
     * carbon has a single auto-insertable match, carbon again. It is inserted without a popup, so
     * applied holds carbon twice and the caret is at 6.
     */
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


    /**
     * The processor and the manager both gate a pause in typing. A pause after ca shows the list
     * while the processor answers true. When it answers false, the pause after car starts nothing.
     * With the manager's auto activation off, the pause after carg starts nothing either, leaving
     * only the first pair of events.
     */
    @Test
    void pauseInTypingShowsCompletionsWhenAutoActivatable() throws Exception {
        onEdt(new Runnable() {
            @Override
            public void run() {
                manager.setAutoActivationEnabled(true);
            }
        });
        type("ca");
        awaitCompletions(CA);
        press(KeyEvent.VK_ESCAPE);
        awaitCompletions(null);

        processor.autoActivatable = false;
        type("r");
        awaitText("car");
        // A search that was wrongly scheduled would have started by now.
        Thread.sleep(3 * manager.getAutoActivationDelay());
        // Both changes happen together on the dispatch thread, so no key event sees the processor
        // willing while the manager is still enabled.
        onEdt(new Runnable() {
            @Override
            public void run() {
                processor.autoActivatable = true;
                manager.setAutoActivationEnabled(false);
            }
        });
        type("g");
        awaitText("carg");
        // Three delays give a wrongly scheduled search time to start, so it would show up in the
        // events.
        Thread.sleep(3 * manager.getAutoActivationDelay());
        assertEquals(Arrays.asList("STARTED", "SUCCEEDED " + CA), recorder.events);
        assertNull(shownCompletions());
    }


    /**
     * c matches all four c words. The previews fix the expected moves: Down selects carbon, and Up
     * on the first item stays there. Page Down jumps to the last item, cherry, and Down there
     * stays put. Up reaches cargo, and Page Up returns to carbon.
     */
    @Test
    void navigationKeysPreviewTheSelectionAndStopAtTheEnds() throws Exception {
        type("c");
        requestCompletions();
        awaitCompletions(Arrays.asList("carbon", "cardigan", "cargo", "cherry"));
        int[] keys = {KeyEvent.VK_DOWN, KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_PAGE_DOWN,
                KeyEvent.VK_DOWN, KeyEvent.VK_UP, KeyEvent.VK_PAGE_UP};
        String[] previews = {"carbon", "carbon", "cardigan", "cherry", "cherry", "cargo", "carbon"};
        for (int i = 0; i < keys.length; i++) {
            press(keys[i]);
            awaitText(previews[i]);
        }
    }


    /**
     * Escape restores the content of the request, ca, not the previewed carbon, and applies
     * nothing.
     */
    @Test
    void escapeHidesThePopupAndRestoresTheRequestContent() throws Exception {
        type("ca");
        requestCompletions();
        awaitCompletions(CA);
        press(KeyEvent.VK_DOWN);
        awaitText("carbon");
        press(KeyEvent.VK_ESCAPE);
        awaitCompletions(null);
        awaitText("ca");
        assertEquals(Collections.emptyList(), recorder.applied);
    }


    @Test
    void clickOnACompletionInsertsIt() throws Exception {
        type("ca");
        requestCompletions();
        awaitCompletions(CA);
        // Cell 1 is cardigan, the second entry; its bounds are read on the EDT because the list is
        // a Swing component.
        final JList list = find(JList.class);
        Rectangle cell = onEdt(new Callable<Rectangle>() {
            @Override
            public Rectangle call() {
                return list.getCellBounds(1, 1);
            }
        });
        // A single click at the cell's centre applies cardigan, fills the field and closes the
        // popup.
        click(list, new Point((int) cell.getCenterX(), (int) cell.getCenterY()), 1);
        awaitApplied("cardigan");
        awaitText("cardigan");
        awaitCompletions(null);
    }


    /**
     * Moving the focus to other while carbon is previewed applies carbon and hides the popup.
     */
    @Test
    void focusLossAppliesThePreviewedCompletion() throws Exception {
        type("ca");
        requestCompletions();
        awaitCompletions(CA);
        press(KeyEvent.VK_DOWN);
        awaitText("carbon");
        focus(other);
        awaitApplied("carbon");
        awaitCompletions(null);
    }


    /**
     * carbon and cardigan have more than five letters and carry About info; cargo has exactly five
     * and none, so the info disappears on it. A custom renderer then replaces the default one for
     * the next popup.
     */
    @Test
    void selectedCompletionShowsItsAdditionalInfo() throws Exception {
        type("ca");
        requestCompletions();
        awaitCompletions(CA);
        press(KeyEvent.VK_DOWN);
        awaitInfo("About carbon");
        press(KeyEvent.VK_DOWN);
        press(KeyEvent.VK_DOWN); // cargo has no info
        awaitInfo(null);
        press(KeyEvent.VK_ESCAPE);
        awaitCompletions(null);

        final JLabel custom = new JLabel();
        onEdt(new Runnable() {
            @Override
            public void run() {
                manager.setCompletionInfoRenderer(new CompletionInfoRenderer() {
                    @Override
                    public JLabel getRendererComponent(Completion completion) {
                        custom.setText("Custom " + completion.getAdditionalInfo());
                        return custom;
                    }
                });
            }
        });
        requestCompletions();
        awaitCompletions(CA);
        press(KeyEvent.VK_DOWN);
        // isShowing proves the manager placed the component returned by the custom renderer on
        // screen.
        await("custom info", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return custom.isShowing() && custom.getText().equals("Custom About carbon");
            }
        });
    }


    /**
     * Four searches each add STARTED plus a closing event: three matches, a search that returned
     * false, an empty result, and an exception thrown in search. These close as SUCCEEDED [..],
     * SUCCEEDED null, SUCCEEDED [] and CANCELLED. The accessible name changes with them: the label
     * plus the count, a text for no search, a text for no hits, and then the plain label.
     */
    @Test
    void processListenerAndAccessibleNameFollowEachSearch() throws Exception {
        type("ca");
        requestCompletions();
        awaitEvents("STARTED", "SUCCEEDED " + CA);
        assertEquals("Label: 3", accessibleName());
        awaitCompletions(CA);

        processor.searching = false;
        requestCompletions();
        awaitEvents("STARTED", "SUCCEEDED " + CA, "STARTED", "SUCCEEDED null");
        assertEquals("Label: Nicht gesucht", accessibleName());
        awaitCompletions(null);

        processor.searching = true;
        processor.words = Collections.emptyList();
        requestCompletions();
        awaitEvents("STARTED", "SUCCEEDED " + CA, "STARTED", "SUCCEEDED null", "STARTED", "SUCCEEDED []");
        assertEquals("Label: Keine Treffer", accessibleName());

        processor.failure = new IllegalStateException("Test failure");
        requestCompletions();
        awaitEvents("STARTED", "SUCCEEDED " + CA, "STARTED", "SUCCEEDED null", "STARTED", "SUCCEEDED []",
                "STARTED", "CANCELLED");
        assertEquals("Label", accessibleName());

        // With the Recorder vetoing, the following Ctrl+Space must add no event.
        recorder.allowed = false;
        requestCompletions();
        type("x");
        awaitText("carx");
        // Eight are the four pairs above; the vetoed request added none.
        assertEquals(8, recorder.events.size());
    }


    // Helper Code ************************************************************

    private String accessibleName() throws Exception {
        // Swing state is read on the dispatch thread through onEdt.
        return onEdt(new Callable<String>() {
            @Override
            public String call() {
                return field.getAccessibleContext().getAccessibleName();
            }
        });
    }

    private int caretPosition() throws Exception {
        return onEdt(new Callable<Integer>() {
            @Override
            public Integer call() {
                return field.getCaretPosition();
            }
        });
    }

    /**
     * A null text waits until no DefaultCompletionInfoRenderer is showing; otherwise one must show
     * exactly the given text.
     */
    private void awaitInfo(final String text) throws Exception {
        await("info " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DefaultCompletionInfoRenderer info = find(DefaultCompletionInfoRenderer.class);
                return text == null ? info == null : info != null && info.getText().equals(text);
            }
        });
    }

}
