/*
 * Tests the helpers the completion jobs rest on, with no window shown: CompletionUtils prefixes
 * and text replacement, DefaultCompletionRenderer, and the guard on
 * CompletionProcessEvent.getCompletions. The replacement steps run against a PlainDocument and
 * against a reflective proxy that implements only Document. The same calls therefore cover a
 * document that is not an AbstractDocument.
 */
package com.jgoodies.completion.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * Tests the rules that the completion jobs rest on: common prefixes,
 * text replacement, completion rendering and process events.
 */
class CompletionRulesTest {

    @Test
    void commonPrefixOfCompletionsAndOfTwoStrings() {
        // carbon, cardigan and cargo share car.
        assertEquals("car", CompletionUtils.commonPrefix(Arrays.asList(
                new DefaultCompletion("carbon"), new DefaultCompletion("cardigan"), new DefaultCompletion("cargo"))));
        // The plain comparison is case-sensitive, so C and c differ at index 0 and the prefix is
        // empty. Ignoring case gives Car, spelled as in the first string.
        assertEquals("", CompletionUtils.commonPrefix("Carbon", "cargo"));
        assertEquals("Car", CompletionUtils.commonPrefixIgnoreCase("Carbon", "cARgo"));
    }


    @Test
    void replaceTextOnAbstractAndOtherDocuments() throws Exception {
        final Document plain = new PlainDocument();
        // The proxy forwards every Document call to plain but is itself no AbstractDocument.
        Document other = (Document) Proxy.newProxyInstance(Document.class.getClassLoader(),
                new Class<?>[] {Document.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        try {
                            return method.invoke(plain, args);
                        } catch (InvocationTargetException e) {
                            // Unwrapping rethrows the document's own exception, such as
                            // BadLocationException, instead of the reflective wrapper.
                            throw e.getCause();
                        }
                    }
                });
        for (Document document : Arrays.asList(new PlainDocument(), other)) {
            CompletionUtils.replaceText(document, "abcdefg");
            // Replacing 3 characters from offset 2 (cde) in abcdefg with XY gives abXYfg.
            CompletionUtils.replaceText(document, 2, 3, "XY");
            assertEquals("abXYfg", document.getText(0, document.getLength()));
            // Offset 99 lies beyond the 6 characters; the call returns without throwing and leaves
            // the text as it was.
            CompletionUtils.replaceText(document, 99, 1, "bad location");
            assertEquals("abXYfg", document.getText(0, document.getLength()));
        }
    }


    @Test
    void rendererShowsDisplayStringAndIconAndRejectsBlankDisplayStrings() {
        final DefaultCompletionRenderer renderer = new DefaultCompletionRenderer();
        final JList list = new JList();
        Icon icon = new ImageIcon(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB));
        // The renderer returns a JLabel that shows the display string, not the replacement text,
        // along with the completion's icon.
        JLabel label = (JLabel) renderer.getListCellRendererComponent(
                list, new DefaultCompletion("carbon", "Carbon (C)", icon, null), 0, false, false);
        assertEquals("Carbon (C)", label.getText());
        assertSame(icon, label.getIcon());
        // A display string made only of a space is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, new Executable() {
            @Override
            public void execute() {
                renderer.getListCellRendererComponent(list, new DefaultCompletion("carbon", " "), 0, false, false);
            }
        });
    }


    @Test
    void processEventHandsOutCompletionsOnlyWhenSucceeded() {
        CompletionManager manager = new CompletionManager(new CompletionTestCase.WordProcessor());
        List<Completion> completions = Collections.<Completion>singletonList(new DefaultCompletion("carbon"));
        // A SUCCEEDED event hands back the very list it was given; a STARTED event throws
        // IllegalStateException from getCompletions.
        assertSame(completions, new CompletionProcessEvent(
                manager, null, CompletionProcessEvent.State.SUCCEEDED, completions).getCompletions());
        final CompletionProcessEvent started = new CompletionProcessEvent(
                manager, null, CompletionProcessEvent.State.STARTED, null);
        assertThrows(IllegalStateException.class, new Executable() {
            @Override
            public void execute() {
                started.getCompletions();
            }
        });
    }

}
