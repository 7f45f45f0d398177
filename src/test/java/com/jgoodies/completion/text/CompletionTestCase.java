/*
 * Provides the fixture each UI test runs in. Before each test it shows a frame with a labelled
 * field, a second field, and a CompletionManager wired to a WordProcessor and a Recorder, then
 * focuses the field. After each test the manager is uninstalled and the frame disposed. A
 * java.awt.Robot sends real mouse and key events, while onEdt runs reads and setting changes on
 * the Event Dispatch Thread and waits for their results. Searches run on another thread and events
 * arrive later, so the await helpers poll a condition every 20 ms until it holds or 10 seconds
 * pass.
 */
package com.jgoodies.completion.text;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Shows a frame with a labelled text field that has a {@link CompletionManager}
 * installed and focused, and drives it with real key and mouse events.
 */
abstract class CompletionTestCase {

    /**
     * Four words start with c, three of them with ca; banana matches only an empty or b prefix.
     */
    static final List<String> WORDS = Arrays.asList("carbon", "cardigan", "cargo", "cherry", "banana");

    final WordProcessor processor = new WordProcessor();
    final Recorder recorder = new Recorder();
    Robot robot;
    JFrame frame;
    JTextField field;
    JTextField other;
    CompletionManager manager;


    @BeforeEach
    void showFrame() throws Exception {
        robot = new Robot();
        // A 20 ms pause after every Robot event gives the toolkit time to deliver each one.
        robot.setAutoDelay(20);
        onEdt(new Runnable() {
            @Override
            public void run() {
                // All components are built on the dispatch thread; onEdt waits for this, so the
                // test thread sees the fields once it returns.
                field = new JTextField(12);
                other = new JTextField(12);
                JLabel label = new JLabel("Label");
                label.setLabelFor(field);
                manager = new CompletionManager(processor);
                // Auto activation has its own test; elsewhere a slow machine's pause in typing would start extra searches.
                manager.setAutoActivationEnabled(false);
                manager.addCompletionApplicationListener(recorder);
                manager.addCompletionProcessListener(recorder);
                manager.install(field);
                frame = new JFrame("Completion Test");
                frame.getContentPane().setLayout(new FlowLayout(FlowLayout.LEFT));
                frame.add(label);
                frame.add(field);
                frame.add(other);
                frame.setBounds(50, 50, 600, 450);
                frame.setVisible(true);
            }
        });
        // focus waits until field owns the focus, so each test starts typing into field.
        focus(field);
    }


    @AfterEach
    void disposeFrame() throws Exception {
        onEdt(new Runnable() {
            @Override
            public void run() {
                // Runs on the EDT like every other Swing change here.
                CompletionManager.uninstall(field);
                frame.dispose();
            }
        });
    }


    // Driving the UI *********************************************************

    /** Clicks into the given component and waits until it owns the focus. */
    void focus(final JTextComponent component) throws Exception {
        // Clicks 5 pixels in from the left edge at mid-height, which lies inside the field.
        click(component, new Point(5, component.getHeight() / 2), 1);
        await("focus", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return component.isFocusOwner();
            }
        });
    }

    void click(final Component component, Point point, int clickCount) throws Exception {
        // point is relative to the component. Its screen position is read on the EDT and added, so
        // a component at screen (100, 80) with point (5, 5) moves the mouse to (105, 85).
        Point onScreen = onEdt(new Callable<Point>() {
            @Override
            public Point call() {
                return component.getLocationOnScreen();
            }
        });
        robot.mouseMove(onScreen.x + point.x, onScreen.y + point.y);
        // A clickCount of 2 sends two press and release pairs at the same spot, which the tests
        // use as a double click.
        for (int i = 0; i < clickCount; i++) {
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        }
    }

    /** Types the given lower-case letters. */
    void type(String letters) {
        for (char c : letters.toCharArray()) {
            // Only lower-case letters come out right, since Shift is never pressed.
            press(KeyEvent.getExtendedKeyCodeForChar(c));
        }
    }

    void press(int keyCode) {
        robot.keyPress(keyCode);
        robot.keyRelease(keyCode);
    }

    void requestCompletions() {
        // Control is held while Space is pressed and released, which produces the Ctrl+Space
        // shortcut.
        robot.keyPress(KeyEvent.VK_CONTROL);
        press(KeyEvent.VK_SPACE);
        robot.keyRelease(KeyEvent.VK_CONTROL);
    }


    // Reading the UI *********************************************************

    /** Returns the display strings of the completion list shown, or null if none is shown. */
    List<String> shownCompletions() throws Exception {
        return onEdt(new Callable<List<String>>() {
            @Override
            public List<String> call() {
                // The first showing JList in any window is taken as the completion list, and its
                // elements are cast to Completion.
                JList list = find(JList.class);
                if (list == null) {
                    return null;
                }
                List<String> strings = new ArrayList<String>();
                for (int i = 0; i < list.getModel().getSize(); i++) {
                    strings.add(((Completion) list.getModel().getElementAt(i)).getDisplayString());
                }
                return strings;
            }
        });
    }

    /** Returns the first showing component of the given type in any window, or null. */
    static <T> T find(Class<T> type) {
        // Every window is searched, not only the frame, so a list in a popup window of its own is
        // found too.
        for (Window window : Window.getWindows()) {
            T found = find(type, window);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T> T find(Class<T> type, Component component) {
        // isShowing skips hidden components and those of disposed windows.
        if (type.isInstance(component) && component.isShowing()) {
            return type.cast(component);
        }
        // Searches depth-first and returns the first match in component order.
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = find(type, child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }


    // Waiting ****************************************************************

    static void onEdt(Runnable runnable) throws Exception {
        onEdt(Executors.callable(runnable));
    }

    static <T> T onEdt(Callable<T> callable) throws Exception {
        // On the EDT the callable runs directly, because waiting for a task queued to the same
        // thread would never finish.
        if (EventQueue.isDispatchThread()) {
            return callable.call();
        }
        FutureTask<T> task = new FutureTask<T>(callable);
        EventQueue.invokeLater(task);
        // get blocks until the EDT has run the callable, and rethrows its exception wrapped in an
        // ExecutionException.
        return task.get();
    }

    /** Polls the condition on the event dispatch thread until it holds; fails after 10 seconds. */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        // The condition is checked before each 20 ms sleep, so one that already holds returns at
        // once.
        long end = System.currentTimeMillis() + 10000;
        while (!onEdt(condition)) {
            if (System.currentTimeMillis() > end) {
                // fail throws, which ends the loop.
                fail("Timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    void awaitText(String text) throws Exception {
        awaitText(field, text);
    }

    static void awaitText(final JTextComponent component, final String text) throws Exception {
        await("text " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return component.getText().equals(text);
            }
        });
    }

    void awaitApplied(final String... words) throws Exception {
        await("applied " + Arrays.asList(words), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The whole list is compared, so awaitApplied("carbon") times out if another
                // completion was applied as well.
                return recorder.applied.equals(Arrays.asList(words));
            }
        });
    }

    void awaitEvents(final String... events) throws Exception {
        await("events " + Arrays.asList(events), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recorder.events.equals(Arrays.asList(events));
            }
        });
    }

    void awaitCompletions(final List<String> expected) throws Exception {
        await("completions " + expected, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Objects.equals allows a null expected value, which waits until no list is shown.
                return Objects.equals(expected, shownCompletions());
            }
        });
    }


    // Helper Classes *********************************************************

    /**
     * Records the applied completions' replacement texts and the process events
     * as "STATE" or "SUCCEEDED [texts]", and allows searches if {@code allowed}.
     */
    static final class Recorder implements CompletionApplicationListener, CompletionProcessListener {

        /**
         * Both lists are filled by listener callbacks and read by the tests through await, which
         * polls on the EDT.
         */
        final List<String> applied = new ArrayList<String>();
        final List<String> events = new ArrayList<String>();
        /**
         * volatile because the test thread sets it while the manager calls searchAllowed.
         */
        volatile boolean allowed = true;

        @Override
        public void completionApplied(CompletionApplicationEvent evt) {
            applied.add(evt.getCompletion().getReplacementText());
        }

        @Override
        public void completionProcessed(CompletionProcessEvent evt) {
            // A STARTED or CANCELLED event is recorded as its state alone. A success also records
            // its texts; carbon and cargo, for example, give SUCCEEDED [carbon, cargo].
            events.add(evt.getState() + (evt.isSucceeded() ? " " + texts(evt.getCompletions()) : ""));
        }

        @Override
        public boolean searchAllowed(JTextComponent textComponent) {
            return allowed;
        }

        private static List<String> texts(List<? extends Completion> completions) {
            // A null list stays null and gives the SUCCEEDED null entry of a search that returned
            // false.
            if (completions == null) {
                return null;
            }
            List<String> texts = new ArrayList<String>();
            for (Completion completion : completions) {
                texts.add(completion.getReplacementText());
            }
            return texts;
        }
    }


    /**
     * Publishes the words that start with the content, ignoring case,
     * with additional info for the words longer than five letters.
     */
    static final class WordProcessor implements CompletionProcessor {

        /**
         * The fields are volatile because tests change them on the test thread or the EDT while
         * search reads them outside the Event Dispatch Thread.
         */
        volatile List<String> words = WORDS;
        volatile boolean searching = true;
        volatile boolean autoActivatable = true;
        volatile boolean autoInsertable = true;
        volatile DefaultCompletion.CaretPosition caret = DefaultCompletion.CaretPosition.END;
        volatile RuntimeException failure;

        @Override
        public boolean search(String content, int caretPosition,
                CompletionPublisher publisher, CompletionState state) {
            if (failure != null) {
                // The failure is thrown from search itself; the manager test expects the process
                // to end as CANCELLED.
                throw failure;
            }
            if (!searching) {
                // Returning false without publishing reports that no search was performed.
                return false;
            }
            List<Completion> found = new ArrayList<Completion>();
            for (String word : words) {
                // Case is ignored on both sides, so CA matches the same words as ca, and empty
                // content matches all five.
                if (word.toLowerCase().startsWith(content.toLowerCase())) {
                    // Replacement and display text are both the word, with no icon. The info
                    // "About word" is given only to words over five letters, so carbon has it and
                    // cargo does not. The last two arguments are the autoInsertable flag and the
                    // caret position.
                    found.add(new DefaultCompletion(word, word, null, word.length() > 5 ? "About " + word : null,
                            null, 0, autoInsertable, caret));
                }
            }
            // The list is published in one call even when empty, which the manager reports as
            // SUCCEEDED [].
            publisher.publish(found);
            return true;
        }

        @Override
        public boolean isAutoActivatable(String content, int caretPosition) {
            // Ignores content and caret, so a test alone decides whether a pause starts a search.
            return autoActivatable;
        }
    }

}
