package com.jgoodies.completion.text;

import com.jgoodies.common.base.Preconditions;

import java.util.Iterator;
import java.util.List;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Provides utility methods for common completion tasks.
 */
public final class CompletionUtils {
    
    
    private CompletionUtils() {
        // prevent instantiation
    }
    
    /**
     * Discovers the common prefix of the completion replacement texts.
     * Returns an empty string if there are completions but the shared prefix is empty.
     * Throws a NullPointerException if the completion list is {@code null} 
     * or if it contains {@code null} elements.
     */
    public static String commonPrefix(List<? extends Completion> completions) {
        Preconditions.checkNotNull(completions, 
                "The completions must not be null.");
        String currentPrefix = completions.get(0).getReplacementText();
        Iterator<? extends Completion> i = completions.iterator();
        i.next(); // skip first element, already in commonPrefix
        while (i.hasNext()) {
            Completion completion = i.next();
            currentPrefix = commonPrefix(
                    currentPrefix,
                    completion.getReplacementText());
        }
        return currentPrefix;
    }
    
    
    /**
     * Discovers and returns the common prefix of the two strings.
     * 
     * @param str1
     * @param str2
     * @return the shared prefix of the two strings
     * @throws NullPointerException if str1 or str2 is {@code null}
     */
    public static String commonPrefix(String str1, String str2) {
        Preconditions.checkNotNull(str1, "str1 must not be null.");
        Preconditions.checkNotNull(str2, "str2 must not be null.");
        int length1 = str1.length();
        int length2 = str2.length();
        int i = 0;
        while ((i < length1)
                && (i < length2)
                && (str1.charAt(i) == str2.charAt(i))) {
            i++;
        }
        return str1.substring(0, i);
    }
    
    
    /**
     * Discovers and returns the common prefix of two strings,
     * ignoring whether characters are uppercase or lowercase.
     * 
     * @param str1
     * @param str2
     * @return the shared prefix of the two strings
     * @throws NullPointerException if str1 or str2 is {@code null}
     */
    public static String commonPrefixIgnoreCase(String str1, String str2) {
        Preconditions.checkNotNull(str1, "str1 must not be null.");
        Preconditions.checkNotNull(str2, "str2 must not be null.");
        int length1 = str1.length();
        int length2 = str2.length();
        int i = 0;
        while ((i < length1)
                && (i < length2)
                && (Character.toLowerCase(str1.charAt(i)) == Character.toLowerCase(str2.charAt(i)))) {
            i++;
        }
        return str1.substring(0, i);
    }
    
    
    /**
     * Replaces the whole content of the given document with the given text.
     * 
     * @see #replaceText(Document, int, int, String)
     */
    public static void replaceText(Document document, String text) {
        replaceText(document, 0, document.getLength(), text);
    }
    
    
    /**
     * Uses AbstractDocument's replace method, if possible.
     * Otherwise removes and then inserts the text.
     * <p>
     * Silently ignores the call if both inserted text and deletion length
     * are 0, and ignores bad locations.
     * 
     * @param document
     * @param offset          where to start changing text
     * @param deleteLength    how much text to remove
     * @param insertedText    new text to insert
     * @see AbstractDocument#replace(int, int, String, javax.swing.text.AttributeSet)
     */
    public static void replaceText(Document document, int offset, int deleteLength, String insertedText) {
        // No need to replace text if both text to insert 
        // and delete length are 0, thus avoid acquiring a write lock.
        if ((deleteLength == 0)
                && (insertedText == null  || insertedText.length() == 0)) {
            return;
        }
        try {
            if (document instanceof AbstractDocument) {
                ((AbstractDocument) document).replace(offset, deleteLength, insertedText, null);
            } else {
                if (deleteLength > 0) {
                    document.remove(offset, deleteLength);
                }
                
                if (insertedText != null && insertedText.length() > 0) {
                    document.insertString(offset, insertedText, null);
                }
            }
        } catch (BadLocationException ex) {
            // Ignore bad location.
        }
    }
    
    
    // Helper Classes *********************************************************
    
    public final static class NotCancelledState implements CompletionState {

        NotCancelledState() {
        }

        @Override
        public boolean isCancelled() {
            return false;
        }
        
    }

}
