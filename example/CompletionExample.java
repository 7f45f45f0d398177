/*
 * Builds a small Swing window whose text field completes country names: a CompletionManager
 * installed on the field asks CountryProcessor for matches and shows what it publishes. The
 * processor walks the JDK's ISO country codes outside the Event Dispatch Thread. It turns each
 * code into the country's display name in the default locale and publishes every name that starts
 * with the typed content, ignoring case. Each match carries its ISO code as additional info.
 * isAutoActivatable only decides whether a pause in typing starts a search at all.
 */
import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import com.jgoodies.completion.text.CompletionManager;
import com.jgoodies.completion.text.CompletionProcessor;
import com.jgoodies.completion.text.CompletionPublisher;
import com.jgoodies.completion.text.CompletionState;
import com.jgoodies.completion.text.DefaultCompletion;

/**
 * Completes country names in a text field: type a few letters and pause,
 * press Ctrl+Space, or double click the field.
 */
public final class CompletionExample {

    public static void main(String[] args) {
        // Swing components are built and shown on the Event Dispatch Thread; main itself returns
        // at once.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                JTextField field = new JTextField(30);
                JLabel label = new JLabel("Country:");
                // Linking the label to the field lets the field's accessible name come from the
                // label's text.
                label.setLabelFor(field);
                // The manager is kept in no variable; install attaches it to the field, and
                // CompletionManager.getManager finds it again from the field.
                new CompletionManager(new CountryProcessor()).install(field);

                JPanel panel = new JPanel(new BorderLayout(6, 0));
                panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
                panel.add(label, BorderLayout.WEST);
                panel.add(field, BorderLayout.CENTER);
                JFrame frame = new JFrame("Completion Example");
                frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
                // NORTH gives the field its preferred height at the top instead of stretching it
                // over the whole 480 by 320 frame.
                frame.add(panel, BorderLayout.NORTH);
                frame.setSize(480, 320);
                frame.setVisible(true);
            }
        });
    }


    /** Publishes the country names that start with the content, ignoring case. */
    private static final class CountryProcessor implements CompletionProcessor {

        @Override
        public boolean search(String content, int caretPosition,
                CompletionPublisher publisher, CompletionState state) {
            // Both sides are lower-cased in the default locale, so matching ignores case. An empty
            // content gives an empty prefix that every name starts with, so Ctrl+Space on an empty
            // field lists all countries.
            String prefix = content.toLowerCase();
            for (String code : Locale.getISOCountries()) {
                // Checked before each country, so a cancelled search stops within one step and
                // returns false, meaning no search was performed.
                if (state.isCancelled()) {
                    return false;
                }
                // A Locale with an empty language and the ISO code as country yields that
                // country's name in the default locale.
                String name = new Locale("", code).getDisplayCountry();
                if (name.toLowerCase().startsWith(prefix)) {
                    // Matches are published one by one as they are found; display and replacement
                    // text are both the name, and there is no icon.
                    publisher.publish(new DefaultCompletion(name, name, null, "ISO code: " + code));
                }
            }
            return true;
        }

        @Override
        public boolean isAutoActivatable(String content, int caretPosition) {
            // Empty content never starts a search on a typing pause, since it would match every
            // country; an explicit request still does.
            return !content.isEmpty();
        }
    }

}
