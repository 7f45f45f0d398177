/*
 * Shows the completion list in a popup just below the manager's text component, building the
 * popup, list and scroll pane anew on each show and dropping them when the popup closes.
 * Visibility is tracked by whether the popup field is non-null, not by the popup's own visible
 * flag. The show method installs three listeners. When the popup closes, its "visible" property
 * change reaches a handler that calls hide, which removes those listeners, nulls the fields and
 * then notifies the manager. Selection changes, and the popup becoming visible, restart the info
 * view's timer; the info view reads this popup's location and size through getPopup.
 */
package com.jgoodies.completion.text;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Manages the completion popup menu and its visual behavior.
 * Delegates the additional info menu to a {@link CompletionInfoView}.
 * All listeners are installed when the component is shown. They are removed
 * as soon as the component is hidden again.
 */
final class CompletionView {
    

    // Instance Fields ********************************************************

    private final CompletionManager completionManager;
    /**
     * Created once and reused across shows; it needs this view to place its own popup beside this
     * one.
     */
    private final CompletionInfoView completionInfoView;
    private JPopupMenu popup;
    private JList completionList;
    private JScrollPane scrollPane;
    private PropertyChangeListener popupMenuVisibleHandler;
    private ListSelectionListener completionSelectionHandler;
    private MouseListener clickHandler;
    

    // Instance Creation ******************************************************
    
    CompletionView(CompletionManager completionManager) {
        this.completionManager = completionManager;
        this.completionInfoView = new CompletionInfoView(completionManager, this);
    }


    /**
     * True from a show that got past its showing check until hide nulls the popup field.
     */
    boolean isVisible() {
        return popup != null;
    }
    
    
    /**
     * The info popup is hidden on every false request, even when this popup is already closed.
     * Closing does not call hide directly: popup.setVisible(false) fires the "visible" change, and
     * its handler does the cleanup and notifies the manager.
     */
    void setVisible(boolean b) {
        if (!b) {
            completionInfoView.hide();
        }
        if (isVisible() == b) {
            return;
        }
        
        if (b) {
            show();
        } else {
            popup.setVisible(false);
        }
    }
    
    
    JPopupMenu getPopup() {
        return popup;
    }
    
    
    // JPopupMenu and JList managment *****************************************
    
    private void initComponents() {
        // The list uses the manager's model and selection model, so the manager's selection and
        // the list's highlight are the same state.
        completionList = new JList(completionManager.getCompletionListModel());
        completionList.setSelectionModel(completionManager.getCompletionListSelectionModel());
        completionList.setCellRenderer(completionManager.getCompletionRenderer());
        completionList.setVisibleRowCount(CompletionManager.getMaxVisibleCompletions());
        
        scrollPane = new JScrollPane(completionList);
        scrollPane.setBorder(null);
        scrollPane.getVerticalScrollBar()
            .putClientProperty("JScrollBar.isFreeStanding", Boolean.FALSE);
        scrollPane.getHorizontalScrollBar()
            .putClientProperty("JScrollBar.isFreeStanding", Boolean.FALSE);
        
        popup = new JPopupMenu();
        popup.putClientProperty("JPopupMenu.noMargin",  Boolean.TRUE);
        popup.setFocusable(false);
        popup.add(scrollPane);
        completionList.setFocusable(false);
    }

    
    private void show() {
        Component component = completionManager.getComponent();
        // A component that is not on screen cannot anchor a popup; returning here leaves the popup
        // null, so isVisible stays false.
        if (!component.isShowing()) {
            return;
        }
        initComponents();
        // A new timer is made on each show, using the manager's current activation delay.
        completionInfoView.initTimer();
        popupMenuVisibleHandler         = new PopupMenuVisibleHandler();
        completionSelectionHandler      = new CompletionSelectionIndexHandler();
        clickHandler                    = new ClickHandler();        
        // Listeners are added before popup.show, so the "visible" change that show fires already
        // reaches the handler.
        popup.addPropertyChangeListener             ("visible", popupMenuVisibleHandler);
        completionManager.getCompletionListSelectionModel().addListSelectionListener (completionSelectionHandler);
        completionList.addMouseListener(clickHandler);
        // An offset of x 0 and the component height puts the popup's top-left corner under the
        // component's left edge.
        int x = 0;
        int y = component.getHeight();
        popup.setPopupSize(computePopupSize());
        popup.show(component, x, y);
    }
    
    
    /**
     * With no prototype the width equals the text component's width. With one, it is the prototype
     * cell's preferred width plus the popup insets, plus the vertical bar width if the list is
     * taller than the viewport wants, and at least the component width. For example, a 150 pixel
     * cell with insets of 1 and 1 and a 15 pixel bar gives 167, which is raised to 200 for a 200
     * pixel field.
     */
    private Dimension computePopupSize() {
        Completion prototype = completionManager.getCompletionPrototypeDisplayValue();
        int width;
        if (prototype == null) {
            width = completionManager.getComponent().getWidth();
        } else {
            ListCellRenderer renderer = completionManager.getCompletionRenderer();
            Component component = renderer.getListCellRendererComponent(
                    completionList,
                    prototype,
                    0,
                    false,
                    false);
            width = component.getPreferredSize().width;
            Insets insets = popup.getInsets();
            width += insets.left + insets.right;
            JViewport viewport = scrollPane.getViewport();
            if (viewport.getViewSize().height > viewport.getPreferredSize().height) {
                JScrollBar verticalBar = scrollPane.getVerticalScrollBar();
                width += verticalBar.getPreferredSize().width;
            }
            int componentWidth = completionManager.getComponent().getWidth();
            if (width < componentWidth) {
                width = componentWidth;
            }
        }
        
        int height = popup.getPreferredSize().height;

        return new Dimension(width, height);
    }

    
    /**
     * Called from the visibility handler; removing the listeners and nulling the fields lets the
     * next show start from fresh components.
     */
    private void hide() {
        completionInfoView.hide();
        popup.removePropertyChangeListener("visible",  popupMenuVisibleHandler);
        completionManager.getCompletionListSelectionModel().removeListSelectionListener(completionSelectionHandler);
        completionList.removeMouseListener(clickHandler);
        completionSelectionHandler      = null;
        popupMenuVisibleHandler         = null;
        clickHandler                    = null;
        popup = null;
        completionList = null;
    }
    
    
    // Action Handlers ********************************************************
    
    private final class PopupMenuVisibleHandler implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (popup.isVisible()) {
                completionManager.completionPopupVisible();
                completionInfoView.startTimer();
            } else {
                hide();
                completionManager.completionPopupClosed();
            }
        }
        
    }
    
    
    private final class CompletionSelectionIndexHandler implements ListSelectionListener {

        @Override
        public void valueChanged(ListSelectionEvent e) {
            // Adjusting events are skipped, so a drag through the list restarts the timer once, at
            // its end.
            if (e.getValueIsAdjusting()) {
                return;
            }
            if (completionManager.hasSelection()) {
                // Keeps a selection moved from the keyboard scrolled into view.
                completionList.ensureIndexIsVisible(completionManager.getCompletionSelectionIndex());
                completionInfoView.startTimer();
            } else {
                completionInfoView.hide();
            }
        }
        
    }
    
    
    private final class ClickHandler extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent e) {
            // Any click on the list, single or double, inserts whatever the manager currently has
            // selected.
            completionManager.insertSelectedCompletion();
        }

    }
    
}
