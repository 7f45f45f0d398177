package com.jgoodies.completion.text;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Manages the additional info popup menu that is shown next to
 * the completion popup menu, and its visual behavior.
 */
final class CompletionInfoView {
    

    // Instance Fields ********************************************************

    private final CompletionManager completionManager;
    private final CompletionView completionView;
    private Timer timer;
    private JPopupMenu popup;
    private CompletionInfoRenderer renderer;
    private JScrollPane scrollPane;
    

    // Instance Creation ******************************************************
    
    CompletionInfoView(CompletionManager completionManager, CompletionView completionView) {
        this.completionManager = completionManager;
        this.completionView = completionView;
    }


    // Initialization Helpers *************************************************
    
    private void initComponents() {
        renderer  = completionManager.getCompletionInfoRenderer();
        scrollPane = new JScrollPane();
        scrollPane.setBorder(null);
        scrollPane.getVerticalScrollBar()
            .putClientProperty("JScrollBar.isFreeStanding", Boolean.FALSE);
        scrollPane.getHorizontalScrollBar()
            .putClientProperty("JScrollBar.isFreeStanding", Boolean.FALSE);
        popup = new JPopupMenu();
        popup.putClientProperty("JPopupMenu.noMargin",  Boolean.TRUE);
        popup.setFocusable(false);
        popup.add(scrollPane);
    }

    
    // Public Behavior ********************************************************

    void show() {
        Completion selection = completionManager.getSelection();
        if (   selection == null
            || selection.getAdditionalInfo() == null) {
            hide();
            return;
        }

        if (popup == null) {
            initComponents();
            
            JPopupMenu primaryPopup = completionView.getPopup();
            Point origin = primaryPopup.getLocation();
            SwingUtilities.convertPointToScreen(origin, primaryPopup);

            popup.setPopupSize(computePopupSize());
            
            int x = origin.x + primaryPopup.getWidth();
            Insets i = popup.getInsets();
            int pw = popup.getPreferredSize().width + i.left + i.right;
            
            GraphicsConfiguration gc = primaryPopup.getGraphicsConfiguration();
            int w = gc.getBounds().width;
            // For dual monitor configurations with secondary monitor to the left:
            int popupX = adjustX(x, gc.getDevice()) + pw < w
                    ? x
                    : origin.x - (pw + 3);
            
            int popupY = origin.y;
            popup.setLocation(popupX,popupY);
            setViewportView(renderer.getRendererComponent(selection));
            popup.setVisible(true);
        } else {
            setViewportView(renderer.getRendererComponent(selection));
        }
    }


    /**
     * For dual monitor configurations with secondary monitor to the left.
     * Subtracts the widths of all screen devices that precede the given device.
     */
    private static int adjustX(int x, GraphicsDevice device) {
        int newX = x;
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        for (GraphicsDevice d : ge.getScreenDevices()) {
            if (d == device) break;
            newX -= d.getDisplayMode().getWidth();
        }
        return newX;
    }
        
    void hide() {
        stopTimer();
        if (popup == null) {
            return;
        }
        popup.setVisible(false);
        popup = null;
        
        setViewportView(null);
        renderer = null;
    }
    
    
    private void setViewportView(Component view) {
        scrollPane.getViewport().setView(view);
    }
    
    
    /**
     * Computes the preferred size of the additional info menu window.
     * Though it is not the fastest solution, a prototype value is
     * rendered and its dimension returned. This works best in combination
     * with a synthesized completion prototype value.
     * <p>
     * The height of this window is the height of the popup.
     * 
     * @see CompletionManager#getCompletionInfoPrototypeDisplayValue()
     */
    private Dimension computePopupSize() {
        Completion prototype = completionManager.getCompletionInfoPrototypeDisplayValue();
        int width;
        if (prototype == null) {
            // Without a prototype, use the width of the completion popup.
            width = completionView.getPopup().getWidth();
        } else {
            CompletionInfoRenderer infoRenderer = completionManager.getCompletionInfoRenderer();
            Component component = infoRenderer.getRendererComponent(prototype);
            width = component.getPreferredSize().width;
            Insets insets = popup.getInsets();
            width += insets.left + insets.right;
            JViewport viewport = scrollPane.getViewport();
            if (viewport.getViewSize().height > viewport.getPreferredSize().height) {
                JScrollBar verticalBar = scrollPane.getVerticalScrollBar();
                width += verticalBar.getPreferredSize().width;
            }
        }
        
        int height = completionView.getPopup().getHeight();

        return new Dimension(width, height);
    }

    
    // Timer Managment ********************************************************
    
    void initTimer() {
        timer = new Timer(completionManager.getAdditionalInfoActivationDelay(),
                new CompletionInfoActionHandler());
        timer.setRepeats(false);
        timer.setCoalesce(true);
    }
    
    void startTimer() {
        timer.restart();
    }
    
    private void stopTimer() {
        // Stop the timer to ensure
        // it won't show the popup once it finally fires.
        if (timer != null) {
            timer.stop();
        }
    }

    
    // Action Handlers ********************************************************

    private final class CompletionInfoActionHandler implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            show();
        }

    }

}
