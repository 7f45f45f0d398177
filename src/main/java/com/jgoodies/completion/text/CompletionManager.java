package com.jgoodies.completion.text;

import com.jgoodies.common.base.Preconditions;
import com.jgoodies.common.base.Strings;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Manages the text completion for a {@link JTextComponent}.
 * Installs listeners, activates/deactivates the completion support,
 * and connects the completion popup with the component.
 * <p>
 * A manager is installed at a text component via {@link #install(JTextComponent)}.
 * When an installed text component gets the keyboard focus, the manager is
 * activated for it. Completions are requested by Ctrl+Space, by a double click
 * (if enabled), or automatically after the user stopped typing (if enabled).
 * The {@link CompletionProcessor} searches the completions in the background;
 * found completions are shown in a popup. While the popup is visible,
 * Up, Down, PageUp and PageDown change the selected completion and preview its
 * replacement text in the component, Enter inserts the selected completion,
 * and Esc closes the popup and restores the content at request time.
 */
public final class CompletionManager {

	// Public Constants *******************************************************

	/**
	 * The default number of milliseconds to wait
	 * for auto-activation of possible completions.
	 */
	public static final int DEFAULT_AUTO_ACTIVATION_DELAY = 500;

	/**
	 * The default number of milliseconds to wait for displaying additional
	 * {@link Completion} information.
	 */
	public static final int DEFAULT_ADDITIONAL_INFO_ACTIVATION_DELAY = 100;

	// Private Constants ******************************************************

	/**
	 * Defines the maximum number of completions are shown in the popup.
	 */
	private static final int MAX_VISIBLE_COMPLETIONS = 10;

	private static final StringBuilder COMPLETION_MANAGER_KEY =
			new StringBuilder("JTextComponent.completionManager");

	// Static Fields **********************************************************

	private static PropertyChangeListener completionActivationHandler;

	// Instance Fields ********************************************************

	/**
	 * Knows how to search completions.
	 */
	private final CompletionProcessor completionProcessor;
	// This manager is modifiable, or isn't
	private boolean modifiable;

	// Reference to the target text component
	private JTextComponent textComponent;

	private final ListListModel completionListModel;
	private final ListSelectionModel completionListSelectionModel;
	private final EventListenerList listenerList;

	private DocumentListener documentHandler;
	private List<Completion> publishedCompletions = new ArrayList<>();
	private Object displayedCompletions;
	private Completion pendingCompletion;

	private boolean autoCompletionEnabled = true;
	private boolean prefixCompletionEnabled = true;
	private boolean autoActivationEnabled = true;
	private int autoActivationDelay = DEFAULT_AUTO_ACTIVATION_DELAY;
	private int additionalInfoActivationDelay = DEFAULT_ADDITIONAL_INFO_ACTIVATION_DELAY;
	private boolean doubleClickActivationEnabled = true;

	private ListCellRenderer        completionRenderer;
	private Completion              completionPrototypeDisplayValue;
	private CompletionInfoRenderer  completionInfoRenderer;
	private Completion              completionInfoPrototypeDisplayValue;

	/**
	 * Contains and manages the Completion PopupWindow.
	 */
	private CompletionView completionView;

	/** Defines how long the user must stop typing to start an auto activation search. */
	private Timer autoActivationTimer;

	/** True iff the last document change was an insertion, so a single auto-insertable result may be inserted. */
	private boolean autoInsertAllowed;

	private FocusListener		  focusHandler;
	private MouseListener         doubleClickHandler;
	private KeyListener           keyHandler;

	private CompletionProcessorWorker updateCompletionsAfterUserRequestWorker;
	private CompletionProcessorWorker updateCompletionsAfterAutoActivationWorker;

	// Instance Creation ******************************************************

	/**
	 * Creates a CompletionManager for the given CompletionProcessor.
	 *
	 * @param completionProcessor	knows how to search completions
	 * @throws NullPointerException if the given processor is {@code null}
	 */
	public CompletionManager(CompletionProcessor completionProcessor) {
		Preconditions.checkNotNull(completionProcessor, "The completion processor must not be null.");
		this.completionProcessor = completionProcessor;
		this.modifiable     	 = true;
		this.completionListModel 		  = new ListListModel();
		this.completionListSelectionModel = new DefaultListSelectionModel();
		this.completionListSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.listenerList = new EventListenerList();
		ensureTextCompletionSupportInstalled();
	}

	/**
	 * Creates and answers a copy of the given manager whose properties
	 * cannot be modified any longer. Answers the given manager itself
	 * if it is already unmodifiable.
	 *
	 * @param manager the manager to copy the processor and properties from
	 * @return	an unmodifiable CompletionManager with the given manager's settings
	 */
	public static CompletionManager unmodifiableManager(CompletionManager manager) {
		if (!manager.modifiable) return manager;
		CompletionManager unmodifiable = new CompletionManager(manager.getProcessor());
		unmodifiable.setAutoCompletionEnabled(manager.isAutoCompletionEnabled());
		unmodifiable.setPrefixCompletionEnabled(manager.isPrefixCompletionEnabled());
		unmodifiable.setAutoActivationEnabled(manager.isAutoActivationEnabled());
		unmodifiable.setAutoActivationDelay(manager.getAutoActivationDelay());
		unmodifiable.setAdditionalInfoActivationDelay(manager.getAdditionalInfoActivationDelay());
		unmodifiable.setDoubleClickActivationEnabled(manager.isDoubleClickActivationEnabled());
		unmodifiable.setCompletionPrototypeDisplayValue(manager.getCompletionPrototypeDisplayValue());
		unmodifiable.setCompletionInfoPrototypeDisplayValue(manager.getCompletionInfoPrototypeDisplayValue());
		unmodifiable.setCompletionRenderer(manager.getCompletionRenderer());
		unmodifiable.setCompletionInfoRenderer(manager.getCompletionInfoRenderer());
		unmodifiable.modifiable = false;
		return unmodifiable;
	}

	// Installing Text Completion Support *************************************

	private static void ensureTextCompletionSupportInstalled() {
		if (completionActivationHandler == null) {
			installTextCompletionSupport();
		}
	}

	private static void installTextCompletionSupport() {
		completionActivationHandler = new CompletionActivationHandler();
		KeyboardFocusManager focusManager= KeyboardFocusManager.getCurrentKeyboardFocusManager();
		focusManager.addPropertyChangeListener(completionActivationHandler);
	}

	public static void uninstallTextCompletionSupport() {
		KeyboardFocusManager focusManager= KeyboardFocusManager.getCurrentKeyboardFocusManager();
		focusManager.removePropertyChangeListener(completionActivationHandler);
		completionActivationHandler= null;
	}

	// Accessors and Mutators *************************************************

	/**
	 * @return	the processor that knows how to search completions
	 */
	public CompletionProcessor getProcessor() {
		return completionProcessor;
	}

	/**
	 * @return	{@code true} if a single auto-insertable completion may be inserted automatically
	 */
	public boolean isAutoCompletionEnabled() {
		return autoCompletionEnabled;
	}

	/**
	 * @param b {@code true} to allow the automatic insertion of a single auto-insertable completion
	 */
	public void setAutoCompletionEnabled(boolean b) {
		checkModifiable();
		autoCompletionEnabled = b;
	}

	/**
	 * @return	{@code true} if a common prefix of multiple completions is inserted
	 */
	public boolean isPrefixCompletionEnabled() {
		return prefixCompletionEnabled;
	}

	/**
	 * @param b {@code true} to insert a common prefix of multiple completions
	 */
	public void setPrefixCompletionEnabled(boolean b) {
		checkModifiable();
		prefixCompletionEnabled = b;
	}

	/**
	 * Enables or disables the auto activation of the completion search
	 * after the user stopped typing.
	 *
	 * @param b set to {@code true} to enable the auto activation
	 */
	public void setAutoActivationEnabled(boolean b) {
		checkModifiable();
		autoActivationEnabled = b;
	}

	/**
	 * @return {@code true} if the completion search is activated automatically
	 * after the user stopped typing
	 */
	public boolean isAutoActivationEnabled() {
		return autoActivationEnabled;
	}

	/**
	 * Returns the delay in milliseconds after which auto
	 * activation is performed.
	 *
	 * @return the delay in ms
	 * @see #setAutoActivationDelay
	 */
	public int getAutoActivationDelay() {
		return autoActivationDelay;
	}

	/**
	 * Changes the delay that indicates how long the user
	 * must stop typing to start an auto activation.
	 * Default is 500ms.
	 *
	 * @param delay the delay in ms
	 * @see #getAutoActivationDelay
	 * @see #isAutoActivationEnabled
	 */
	public void setAutoActivationDelay(int delay) {
		checkModifiable();
		this.autoActivationDelay = delay;
	}

	/**
	 * Returns the delay in milliseconds after which additional
	 * {@link Completion} information is shown.
	 *
	 * @return the delay in ms
	 * @see #setAdditionalInfoActivationDelay
	 */
	public int getAdditionalInfoActivationDelay() {
		return additionalInfoActivationDelay;
	}

	/**
	 * Changes the delay that indicates how long the user
	 * must stop on a {@code Completion} to show additional information.
	 * Default is 100ms.
	 *
	 * @param delay the delay in ms
	 * @see #getAdditionalInfoActivationDelay
	 */
	public void setAdditionalInfoActivationDelay(int delay) {
		checkModifiable();
		this.additionalInfoActivationDelay = delay;
	}

	/**
	 * Checks and answers if a double click in the text component
	 * requests completions.
	 *
	 * @return if activation by double click is enabled: {@code true} or {@code false}.
	 * @see #activate
	 */
	public boolean isDoubleClickActivationEnabled() {
		return doubleClickActivationEnabled;
	}

	/**
	 * Enables or disables requesting completions by a double click
	 * in the text component. If set to {@code false},
	 * double-click has no special meaning.
	 *
	 * @param b {@code true} to enable activation by double click, {@code false}
	 * to disable it
	 * @see #activate
	 */
	public void setDoubleClickActivationEnabled(boolean b) {
		checkModifiable();
		doubleClickActivationEnabled = b;
	}

	/**
	 * Answers the prototype display value from which a {@linkplain javax.swing.JList} can
	 * compute a fixed cell height and locations.
	 *
	 * @return a completion that defines the prototypical display value.
	 */
	public Completion getCompletionPrototypeDisplayValue() {
		return completionPrototypeDisplayValue;
	}

	/**
	 * Sets a prototypical {@code String} display value from which a {@linkplain javax.swing.JList} can compute
	 * a fixed cell height and locations.
	 *
	 * @param prototypeDisplayString a string that specifies the prototypical display value.
	 */
	public void setCompletionPrototypeDisplayValue(String prototypeDisplayString) {
		checkModifiable();
		setCompletionPrototypeDisplayValue(new DefaultCompletion(prototypeDisplayString));
	}

	/**
	 * Sets a prototypical {@code Completion} display value from which a {@linkplain javax.swing.JList} can compute
	 * a fixed cell height and locations.
	 *
	 * @param prototypeDisplayValue a completion that specifies the prototypical display value.
	 */
	public void setCompletionPrototypeDisplayValue(Completion prototypeDisplayValue) {
		checkModifiable();
		completionPrototypeDisplayValue = prototypeDisplayValue;
	}

	/**
	 * Returns a possibly {@code null} prototypical {@code Completion} value from which
	 * the {@linkplain javax.swing.JList} of {@linkplain CompletionView} computes
	 * a fixed cell height and locations.
	 *
	 * @return	the prototype display value for computing the completion view height
	 * @see #setCompletionInfoPrototypeDisplayValue(Object)
	 */
	public Completion getCompletionInfoPrototypeDisplayValue() {
		return completionInfoPrototypeDisplayValue;
	}

	/**
	 * Sets a prototypical {@code Object} display value from which a {@linkplain javax.swing.JList} can compute
	 * a fixed cell height and locations.
	 *
	 * @param prototypeDisplayValue a value that specifies the prototypical display value.
	 * @see #getCompletionInfoPrototypeDisplayValue()
	 */
	public void setCompletionInfoPrototypeDisplayValue(Object prototypeDisplayValue) {
		checkModifiable();
		setCompletionInfoPrototypeDisplayValue(new DefaultCompletion(null, null, null, prototypeDisplayValue, null, 0));
	}

	/**
	 * Sets a prototypical {@code Completion} display value from which a {@linkplain javax.swing.JList} can compute
	 * a fixed cell height and locations.
	 *
	 * @param prototypeDisplayValue a Completion that specifies the prototypical display value.
	 * @see #getCompletionInfoPrototypeDisplayValue()
	 */
	public void setCompletionInfoPrototypeDisplayValue(Completion prototypeDisplayValue) {
		checkModifiable();
		completionInfoPrototypeDisplayValue = prototypeDisplayValue;
	}

	/**
	 * Answers the renderer that is used for displaying {@linkplain Completion} values.
	 * Returns a renderer, if it has been assigned, or otherwise, the default renderer.
	 *
	 * @return the popup's {@code ListCellRenderer}
	 */
	public ListCellRenderer getCompletionRenderer() {
		return completionRenderer == null ? new DefaultCompletionRenderer() : completionRenderer;
	}

	/**
	 * The completionRenderer is responsible for displaying a completion in the popup list.
	 * Use this method to change the default behavior.
	 * It is expected that the completionRenderer handles all completion elements correctly.
	 *
	 * @param completionRenderer the new renderer
	 */
	public void setCompletionRenderer(ListCellRenderer completionRenderer) {
		checkModifiable();
		this.completionRenderer = completionRenderer;
	}

	/**
	 * Answers the renderer that is used for displaying additional information
	 * of a {@linkplain Completion}. Returns a renderer, if it has been assigned, or otherwise,
	 * the default renderer.
	 *
	 * @return the popup's {@code CompletionInfoRenderer}
	 * @see #setCompletionInfoRenderer(CompletionInfoRenderer)
	 */
	public CompletionInfoRenderer getCompletionInfoRenderer() {
		return completionInfoRenderer == null ? new DefaultCompletionInfoRenderer() : completionInfoRenderer;
	}

	/**
	 * The infoRenderer is responsible for displaying additional information
	 * of a {@linkplain Completion}. Use this method to change the default behavior as required.
	 *
	 * @param completionInfoRenderer the new renderer
	 * @see #getCompletionInfoRenderer()
	 */
	public void setCompletionInfoRenderer(CompletionInfoRenderer completionInfoRenderer) {
		checkModifiable();
		this.completionInfoRenderer = completionInfoRenderer;
	}

	/**
	 * Checks and answers if the completion popup is visible.
	 *
	 * @return {@code true} if visible, {@code false} otherwise
	 */
	public boolean isCompletionPopupVisible() {
		return completionView != null && completionView.isVisible();
	}

	// Listener Support *******************************************************

	/**
	 * Adds the given CompletionApplicationListener.
	 *
	 * @param listener listener to be added
	 */
	public void addCompletionApplicationListener(CompletionApplicationListener listener) {
		if (listener == null) return;
		listenerList.add(CompletionApplicationListener.class, listener);
	}

	/**
	 * Removes the given CompletionApplicationListener.
	 *
	 * @param listener listener to be removed
	 */
	public void removeCompletionApplicationListener(CompletionApplicationListener listener) {
		if (listener == null) return;
		listenerList.remove(CompletionApplicationListener.class, listener);
	}

	/**
	 * Adds the given CompletionProcessListener.
	 *
	 * @param listener listener to be added
	 */
	public void addCompletionProcessListener(CompletionProcessListener listener) {
		if (listener == null) return;
		listenerList.add(CompletionProcessListener.class, listener);
	}

	/**
	 * Removes the given CompletionProcessListener.
	 *
	 * @param listener listener to be removed
	 */
	public void removeCompletionProcessListener(CompletionProcessListener listener) {
		if (listener == null) return;
		listenerList.remove(CompletionProcessListener.class, listener);
	}

	private void applyCompletion(final Completion completion) {
		if (completion == null) return;
		final JTextComponent component = getComponent();
		EventQueue.invokeLater(new Runnable() {

			public void run() {
				fireCompletionApplied(component, completion);
				pendingCompletion = null;
			}
		});
	}

	private void fireCompletionApplied(JTextComponent component, Completion completion) {
		CompletionApplicationListener[] listeners = listenerList.getListeners(CompletionApplicationListener.class);
		CompletionApplicationEvent completionEvent = null;
		for (CompletionApplicationListener listener : listeners) {
			if (completionEvent == null)
				completionEvent = new CompletionApplicationEvent(this, component, completion);
			listener.completionApplied(completionEvent);
		}
	}

	private boolean searchAllowed() {
		CompletionProcessListener[] listeners = listenerList.getListeners(CompletionProcessListener.class);
		JTextComponent component = getComponent();
		for (CompletionProcessListener listener : listeners) {
			if (!listener.searchAllowed(component))
				return false;
		}
		return true;
	}

	void fireCompletionProcessStarted(JTextComponent component) {
		fireCompletionProcessed(component, CompletionProcessEvent.State.STARTED, null);
	}

	void fireCompletionProcessCancelled(JTextComponent component) {
		fireCompletionProcessed(component, CompletionProcessEvent.State.CANCELLED, null);
	}

	void fireCompletionProcessSucceeded(JTextComponent component, List<? extends Completion> completions) {
		fireCompletionProcessed(component, CompletionProcessEvent.State.SUCCEEDED, completions);
	}

	private void fireCompletionProcessed(JTextComponent component, CompletionProcessEvent.State state, List<? extends Completion> completions) {
		CompletionProcessListener[] listeners = listenerList.getListeners(CompletionProcessListener.class);
		CompletionProcessEvent completionProcessEvent = null;
		for (CompletionProcessListener listener : listeners) {
			if (completionProcessEvent == null)
				completionProcessEvent = new CompletionProcessEvent(this, component, state, completions);
			listener.completionProcessed(completionProcessEvent);
		}
	}

	// Activating and Deactivating the Text Completion ************************

	/**
	 * Installs this {@code CompletionManager} by storing it as a client property
	 * at the given {@code JTextComponent}. You can uninstall a
	 * {@code CompletionManager} by passing this {@code JTextComponent} to
	 * its {@code uninstall} method. The client property is used by a listener
	 * at the keyboard focus manager to activate the proper completion manager.
	 *
	 * @param aTextComponent to store the {@code CompletionManager}
	 * @throws NullPointerException if the text component is {@code null}
	 */
	public void install(JTextComponent aTextComponent) {
		Preconditions.checkNotNull(aTextComponent, "The text component must not be null.");
		storeManager(aTextComponent, this);
	}

	/**
	 * Uninstalls the {@code CompletionManager} for the given {@code JTextComponent}.
	 *
	 * @param aTextComponent to uninstall the {@code CompletionManager} from
	 */
	public static void uninstall(JTextComponent aTextComponent) {
		CompletionManager manager = getManager(aTextComponent);
		if (manager == null) return;
		manager.deactivate();
		storeManager(aTextComponent, null);
	}

	/**
	 * Answers the completion manager for the given {@code JTextComponent}.
	 *
	 * @param aTextComponent to read the {@code CompletionManager} from
	 * @return the {@code CompletionManager} for the {@code JTextComponent}
	 */
	public static CompletionManager getManager(JTextComponent aTextComponent) {
		return (CompletionManager) aTextComponent.getClientProperty(COMPLETION_MANAGER_KEY);
	}

	private static void storeManager(JTextComponent aTextComponent, CompletionManager completionManager) {
		aTextComponent.putClientProperty(COMPLETION_MANAGER_KEY, completionManager);
	}

	/**
	 * Activates the text completion for the given text component,
	 * which must have this manager installed.
	 */
	public void activate(JTextComponent aTextComponent) {
		Preconditions.checkNotNull(aTextComponent,"The text component must not be null.");
		CompletionManager installedManager= getManager(aTextComponent);
		Preconditions.checkArgument(installedManager != null,
				"No completion support installed for %s", aTextComponent);
		Preconditions.checkState(installedManager == this,
				"Activated CompletionManager is not the installed CompletionManager for text component %s.",
				aTextComponent);

		doubleClickHandler = new DoubleClickHandler();
		documentHandler = new DocumentHandler();
		focusHandler = new FocusLostHandler();
		keyHandler = new KeyHandler();

		textComponent = aTextComponent;
		completionView = new CompletionView(this);
		autoActivationTimer= new Timer(getAutoActivationDelay(), new AutoActivationActionHandler());
		autoActivationTimer.setRepeats(false);
		autoActivationTimer.setCoalesce(true);

		textComponent.getDocument().addDocumentListener(documentHandler);
		textComponent.addMouseListener(doubleClickHandler);
		textComponent.addFocusListener(focusHandler);
		textComponent.addKeyListener(keyHandler);
	}

	/**
	 * Deactivates the text completion and removes all listeners from
	 * the text component.
	 */
	public void deactivate() {
		if (!isActive()) return;

		autoActivationTimer.stop();

		cancelBackgroundExecution();
		hidePopups();
		textComponent.getDocument().removeDocumentListener(documentHandler);
		textComponent.removeMouseListener(doubleClickHandler);
		textComponent.removeFocusListener(focusHandler);
		textComponent.removeKeyListener(keyHandler);

		// null the field values, since the manager is deactivated.
		textComponent   = null;
		completionView  = null;
		documentHandler = null;
		doubleClickHandler     = null;
		focusHandler    = null;
		keyHandler      = null;
	}

	/**
	 * Checks and answers if this {@code CompletionManager} is active.
	 *
	 * @return {@code true} if the completion manager is active, {@code false}
	 * if the manager is not active
	 */
	private boolean isActive() {
		return getComponent() != null;
	}

	/**
	 * Invoked when the completion popup became visible. Does nothing.
	 */
	void completionPopupVisible() {
	}

	/**
	 * Invoked when the completion popup has been closed. Does nothing.
	 */
	void completionPopupClosed() {
	}

	// Completing TextField Actions *******************************************

	/**
	 * Displays the given completions in the completion popup. Does nothing if
	 * this completion manager is not active. If no completions have been found,
	 * the popup is hidden.
	 *
	 * @param requestContent the content at the request time
	 * @param completions the completions to be shown
	 */
	private void showCompletions(String requestContent, List<? extends Completion> completions) {
		if (!isActive()) return;
		if (completions.size() == 0) {
			hidePopups();
			return;
		}
		autoActivationTimer.stop();
		getComponent().putClientProperty("REQUEST_CONTENT", requestContent);
		boolean keepSelectionIndex = displayedCompletions == completions;
		displayedCompletions = completions;
		setCompletions(completions);
		if (!keepSelectionIndex)
			setCompletionSelectionIndex(-1);
		completionView.setVisible(true);
	}

	/**
	 * If the common prefix of the completions is longer than the current content,
	 * the content is replaced by the common prefix.
	 *
	 * @param completions the completions that may share a common prefix
	 */
	private void insertCommonPrefix(List<? extends Completion> completions) {
		if (!isActive()) return;
		String commonPrefix = CompletionUtils.commonPrefix(completions);
		String content		= getCurrentContent();
		if (commonPrefix.length() > content.length()) {
			setText(getComponent(), getDocument(), commonPrefix);
		}
	}

	/**
	 * Cancels running searches, inserts the selected completion,
	 * and hides the completion popup.
	 *
	 * @see #hasSelection()
	 */
	void insertSelectedCompletion() {
		cancelBackgroundExecution();
		insert(getSelection());
	}

	/**
	 * Inserts the replacement string, hides the completion popup, and notifies
	 * the completion application listeners.
	 *
	 * @param completion to be inserted
	 */
	private void insert(Completion completion) {
		if (!isActive()) return;
		hidePopups();
		String replacementText = Preconditions.checkNotNull(completion.getReplacementText(),
				"The completion replacement text must not be null.\ncompletion display string=%s\ncompletion=%s",
				completion.getDisplayString(), completion);
		setText(getComponent(), getDocument(), replacementText);
		if (completion instanceof DefaultCompletion
				&& ((DefaultCompletion) completion).getCaretPosition() == DefaultCompletion.CaretPosition.START) {
			final JTextComponent component = getComponent();
			EventQueue.invokeLater(new Runnable() {

				public void run() {
					component.setCaretPosition(0);
				}
			});
		}
		applyCompletion(completion);
	}

	/**
	 * Hides the completion popup.
	 */
	private void hidePopups() {
		if (!isActive()) return;
		completionView.setVisible(false);
	}

	// Completion List Selection Model Configuration **************************

	/**
	 * Checks and answers whether the completion list has a current selection.
	 *
	 * @return {@code true} if the completion list has a selection,
	 * {@code false} otherwise
	 * @see #getSelection()
	 */
	boolean hasSelection() {
		return getCompletionSelectionIndex() != -1;
	}

	/**
	 * Returns the currently selected completion or {@code null} if no
	 * {@code Completion} is selected.
	 *
	 * @return the selected completion
	 * @see #hasSelection()
	 * @see #insertSelectedCompletion()
	 */
	Completion getSelection() {
		int index= getCompletionSelectionIndex();
		return index == -1 ? null : (Completion) completionListModel.getElementAt(index);
	}

	/**
	 * Returns the completion list's selection index.
	 *
	 * @return the completion list's selection index
	 */
	int getCompletionSelectionIndex() {
		return completionListSelectionModel.getMinSelectionIndex();
	}

	/**
	 * Changes the completion list's selection index.
	 *
	 * @param index new selection index
	 */
	private void setCompletionSelectionIndex(int index) {
		if (index == -1) {
			completionListSelectionModel.clearSelection();
		} else {
			completionListSelectionModel.setSelectionInterval(index, index);
		}
		updateComponentPreview();
	}

	// Completion Popup Construction ******************************************

	/**
	 * Answers the list model for the collected completions.
	 *
	 * @return the list model for the collected completions.
	 */
	ListModel getCompletionListModel() {
		return completionListModel;
	}

	/**
	 * Assigns the given {@code List} of {@link Completion}'s to the list model.
	 *
	 * @param completions the list of completions
	 */
	private void setCompletions(List<? extends Completion> completions) {
		completionListModel.setList(completions);
	}

	/**
	 * Answers the list selection model is used to preview the completion
	 * by inserting the {@link Completion#getReplacementText()} into the text.
	 *
	 * @return the selection model for marking a preview completion
	 * @see #updateComponentPreview()
	 */
	ListSelectionModel getCompletionListSelectionModel() {
		return completionListSelectionModel;
	}

	/**
	 * Answers the maximum number of completions that are shown in the popup.
	 *
	 * @return the maximum number of completions that are shown in the popup
	 */
	static int getMaxVisibleCompletions() {
		return MAX_VISIBLE_COMPLETIONS;
	}

	// Accessors **************************************************************

	/**
	 * Answers the text component this CompletionManager is attached to.
	 *
	 * @return the text component this CompletionManager is attached to
	 */
	JTextComponent getComponent() {
		return textComponent;
	}

	// Completing Action Handling *********************************************

	/**
	 * Invoked after the document has changed. Cancels running searches and
	 * remembers whether the change was an insertion. If auto activation is
	 * enabled and the popup is visible or the processor considers the content
	 * auto-activatable, (re)starts the auto activation timer; otherwise stops it.
	 *
	 * @param isInsertChange {@code true} to mark an insertion, {@code false} otherwise
	 */
	private void onDocumentChange(boolean isInsertChange) {
		if (!isActive()) return;
		cancelBackgroundExecution();
		autoInsertAllowed = isInsertChange;
		if (!isAutoActivationEnabled()) {
			autoActivationTimer.stop();
			return;
		}
		if (isCompletionPopupVisible()) {
			autoActivationTimer.restart();
		} else {
			if (getProcessor().isAutoActivatable(getCurrentContent(), getCurrentCaretPosition())) {
				autoActivationTimer.restart();
			} else {
				autoActivationTimer.stop();
			}
		}
	}

	/**
	 * Invoked if the user requested completions.
	 * Searches possible completions in the background.
	 *
	 * @param allowsAutoInsert {@code true} if a single auto-insertable result may be inserted directly
	 */
	private void onUserRequest(boolean allowsAutoInsert) {
		if (!searchAllowed()) return;
		autoActivationTimer.stop();
		cancelBackgroundExecution();
		updateCompletionsAfterUserRequestWorker =
				new UpdateCompletionsAfterUserRequestWorker(this, getCurrentContent(), getCurrentCaretPosition(), allowsAutoInsert);
		updateCompletionsAfterUserRequestWorker.execute();
	}

	/**
	 * Automatic activation triggered by the Timer.
	 * Searches possible completions in the background.
	 */
	private void onAutoActivation() {
		if (!searchAllowed()) return;
		cancelBackgroundExecution();
		updateCompletionsAfterAutoActivationWorker =
				new UpdateCompletionsAfterAutoActivationWorker(this, getCurrentContent(), getCurrentCaretPosition());
		updateCompletionsAfterAutoActivationWorker.execute();
	}

	private void onFocusLost(FocusEvent e) {
		applyCompletion(pendingCompletion);
		deactivate();
	}

	/**
	 * Cancels the completion popup and restores the text to the state at request time.
	 */
	private void onCancel() {
		cancelBackgroundExecution();
		hidePopups();
		restoreRequestContent();
	}

	/**
	 * Updates the completions in response to a user request. If the completions
	 * are {@code null}, error feedback is provided and the completion popup gets hidden.
	 * If they are empty, the popup gets hidden.
	 * Inserts the completion automatically if auto insert is allowed
	 * and the completions are auto-insertable. Otherwise, if prefix completion is
	 * enabled and there are more than one completion candidate,
	 * inserts any common prefix, and displays the completions in the completion popup.
	 *
	 * @param allowsAutoInsert	{@code true} if single completion item may be inserted
	 * @param completions	a list of completions to be displayed in the popup list;
	 *     	may be null or zero length
	 */
	private void updateCompletionsAfterUserRequest(String requestContent, boolean allowsAutoInsert, List<? extends Completion> completions) {
		if (completions == null) {
			UIManager.getLookAndFeel().provideErrorFeedback(getComponent());
			hidePopups();
		} else {
			if (completions.isEmpty()) {
				hidePopups();
			} else if (allowsAutoInsert && isAutoInsertable(completions)) {
				insert(completions.get(0));
			} else {
				if (isPrefixCompletionEnabled() && completions.size() > 1)
					insertCommonPrefix(completions);
				showCompletions(requestContent, completions);
			}
		}
	}

	/**
	 * Updates the completions in response to an auto activation. If the completions
	 * are {@code null}, the completion popup gets hidden.
	 * If the completion popup is not visible, displays the completions in the completion popup.
	 * If the popup is visible, auto insertion is allowed,
	 * and the completions are auto-insertable, then the single completion
	 * is inserted. Otherwise the new completion list is displayed in the popup list.
	 *
	 * @param completions	a list of completions to be displayed in the popup list; may be
	 *     	null or zero length
	 */
	private void updateCompletionsAfterAutoActivation(String requestContent, List<? extends Completion> completions) {
		if (completions == null) {
			hidePopups();
		} else {
			if (!isCompletionPopupVisible()) {
				showCompletions(requestContent, completions);
			} else {
				if (autoInsertAllowed && isAutoInsertable(completions)) {
					insert(completions.get(0));
				} else {
					showCompletions(requestContent, completions);
				}
			}
		}
	}

	/**
	 * Cancels the running workers and resets the published completions.
	 * Has no effect if there are no worker instances.
	 */
	private void cancelBackgroundExecution() {
		if (updateCompletionsAfterAutoActivationWorker != null) {
			resetPublishedCompletions();
			updateCompletionsAfterAutoActivationWorker.cancel(true);
			updateCompletionsAfterAutoActivationWorker = null;
		}
		if (updateCompletionsAfterUserRequestWorker  != null) {
			resetPublishedCompletions();
			updateCompletionsAfterUserRequestWorker.cancel(true);
			updateCompletionsAfterUserRequestWorker = null;
		}
	}

	// Checking Modifiability *************************************************

	private void checkModifiable() {
		if (!modifiable)
			throw new UnsupportedOperationException("This CompletionManager is unmodifiable.");
	}

	// Private Helper Code ****************************************************

	/** Convenience method returning the component's document. */
	private Document getDocument() {
		return textComponent.getDocument();
	}

	/** Convenience method returning the component's current content. */
	private String getCurrentContent() {
		return textComponent.getText();
	}

	/** Convenience method returning the component's current caret position. */
	private int getCurrentCaretPosition() {
		return textComponent.getCaretPosition();
	}

	/**
	 * Checks if auto completion is enabled and the completions
	 * hold only one completion that may be auto-inserted.
	 *
	 * @param completions	a list of completions to be inserted automatically
	 * @return true if the text can be completed automatically
	 */
	private boolean isAutoInsertable(List<? extends Completion> completions) {
		return isAutoCompletionEnabled()
				&&	completions.size() == 1
				&&	completions.get(0).isAutoInsertable();
	}

	/**
	 * Selects the previous or next completion.
	 * <ul>
	 * <li>If the previous is before the first completion,
	 * the last completion is selected if the loop flag is {@code true},
	 * otherwise the first completion is selected.</li>
	 * <li>If the next completion is after the last position,
	 * the first item is selected if the loop flag is {@code true},
	 * otherwise the last completion is selected.</li>
	 * </ul>
	 *
	 * @param indexDiff the next selection index relative to the selection index
	 * @param loop if the user wants to navigate beyond the last item:
	 * 		{@code true} to loop to the first/last completion,
	 * 		{@code false} to stay at the first/last completion
	 */
	private void selectCompletion(int indexDiff, boolean loop) {
		int oldIndex = getCompletionSelectionIndex();
		int newIndex = oldIndex + indexDiff;
		int firstIndex =  0;
		int lastIndex  = getCompletionListModel().getSize() - 1;
		if (newIndex < firstIndex) {
			newIndex = loop ? lastIndex : firstIndex;
		} else if (newIndex > lastIndex) {
			newIndex = loop ? firstIndex : lastIndex;
		}
		setCompletionSelectionIndex(newIndex);
	}

	/**
	 * Applies a preview to the text component if a {@code Completion} is selected.
	 */
	private void updateComponentPreview() {
		if (!isActive() || !hasSelection()) return;
		Completion completion = getSelection();
		setText(getComponent(), getDocument(), completion.getReplacementText());
		pendingCompletion = completion;
	}

	/**
	 * Restores the text component content as it was at the request time
	 * of a completion.
	 */
	private void restoreRequestContent() {
		if (!isActive()) return;
		String requestContent = (String) getComponent().getClientProperty("REQUEST_CONTENT");
		if (requestContent == null)
			return;
		setText(getComponent(), getDocument(), requestContent);
		pendingCompletion = null;
		setAccessibleNameSuffix(getComponent(), "");
	}

	// Completion Publishing **************************************************

	void resetPublishedCompletions() {
		publishedCompletions = new ArrayList<Completion>();
	}

	List<Completion> getPublishedCompletions() {
		return publishedCompletions;
	}

	// Worker Callbacks *******************************************************

	/**
	 * Sets the text to be shown in the text component. The replacement is
	 * performed later on the Swing Event Dispatch Thread, with the document
	 * handler detached during the change.
	 *
	 * @param component the component whose text shall be replaced.
	 * @param document the text component's document
	 * @param text the text that shall replace the content.
	 */
	private void setText(final JTextComponent component, final Document document, final String text) {
		autoActivationTimer.stop();
		EventQueue.invokeLater(new Runnable() {

			public void run() {
				if (documentHandler != null) document.removeDocumentListener(documentHandler);
				CompletionUtils.replaceText(document, text);
				if (documentHandler != null) document.addDocumentListener(documentHandler);
			}
		});
	}

	void completionProcessStarted(JTextComponent component) {
		fireCompletionProcessStarted(component);
		setAccessibleNameSuffix(component, "\u2026");
	}

	void processCompletions(JComponent component, String requestContent, List<Completion> chunks) {
		publishedCompletions.addAll(chunks);
		int size = getPublishedCompletions().size();
		if (size > 1) {
			showCompletions(requestContent, getPublishedCompletions());
			String suffix = Integer.toString(size) + "\u2026";
			setAccessibleNameSuffix(component, suffix);
		}
	}

	void completionProcessSucceeded(JTextComponent component, List<? extends Completion> completions) {
		fireCompletionProcessSucceeded(component, completions);
		final String suffix;
		if (completions == null) {
			suffix = "Nicht gesucht";
		} else if (completions.isEmpty()) {
			suffix = "Keine Treffer";
		} else {
			suffix = Integer.toString(completions.size());
		}
		setAccessibleNameSuffix(component, suffix);
	}

	void completionProcessCancelled(JTextComponent component) {
		fireCompletionProcessCancelled(component);
		setAccessibleNameSuffix(component, "");
	}

	private static void setAccessibleNameSuffix(JComponent component, String suffix) {
		final String key = "OldAccessibleName";
		String oldAccessibleName = (String) component.getClientProperty(key);
		if (oldAccessibleName == null) {
			oldAccessibleName = component.getAccessibleContext().getAccessibleName();
			component.putClientProperty(key, oldAccessibleName);
		}
		String accessibleName = oldAccessibleName;
		if (Strings.isNotBlank(suffix)) accessibleName += ": " + suffix;
		component.getAccessibleContext().setAccessibleName(accessibleName);
	}

	// Inner Classes **********************************************************

	/** Listen to changes of the keyboard focus owner. */
	private static final class CompletionActivationHandler
	implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent evt) {
			String propertyName = evt.getPropertyName();
			if (!"focusOwner".equals(propertyName))
				return;
			Component focusOwner=
					KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			if (!(focusOwner instanceof JTextComponent))
				return;
			JTextComponent focusedTextComponent = (JTextComponent) focusOwner;
			if (!focusedTextComponent.isEditable())
				return;
			// Reactivate the manager installed at the newly focused text component.
			CompletionManager manager= CompletionManager.getManager(focusedTextComponent);
			if (manager != null) {
				manager.deactivate();
				manager.activate(focusedTextComponent);
			}
		}
	}

	private final class DocumentHandler implements DocumentListener {

		/**
		 * Handles an attribute change like a removal.
		 */
		public void changedUpdate(DocumentEvent e) {
			handleDocumentChangeDelayed(false);
		}

		/**
		 * Handles an insertion; may allow auto insertion afterwards.
		 */
		public void insertUpdate(DocumentEvent e) {
			handleDocumentChangeDelayed(true);
		}

		/**
		 * Handles a removal.
		 */
		public void removeUpdate(DocumentEvent e) {
			handleDocumentChangeDelayed(false);
		}

		private void handleDocumentChangeDelayed(final boolean insert) {
			EventQueue.invokeLater(new Runnable() {

				public void run() {
					onDocumentChange(insert);
				}
			});
		}
	}

	private final class FocusLostHandler extends FocusAdapter {

		@Override
		public void focusLost(FocusEvent e) {
			onFocusLost(e);
		}
	}

	private final class DoubleClickHandler extends MouseAdapter {

		@Override
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 2 && isDoubleClickActivationEnabled()) {
				onUserRequest(false);
			}
		}
	}

	private final class KeyHandler extends KeyAdapter {

		@Override
		public void keyPressed(KeyEvent evt) {
			int keyCode= evt.getKeyCode();
			if (keyCode == KeyEvent.VK_SPACE && evt.isControlDown()) {
				onUserRequest(true);
				evt.consume();
				return;
			}
			if (!isCompletionPopupVisible())
				return;

			if (keyCode == KeyEvent.VK_ENTER) {
				if (hasSelection()) {
					insertSelectedCompletion();
					evt.consume();
				}
				return;
			}
			if (keyCode == KeyEvent.VK_ESCAPE) {
				onCancel();
				evt.consume();
			} else if (keyCode == KeyEvent.VK_UP) {
				selectCompletion(-1, false);
				evt.consume();
			} else if (keyCode == KeyEvent.VK_DOWN) {
				selectCompletion(1, false);
				evt.consume();
			} else if (keyCode == KeyEvent.VK_PAGE_UP) {
				selectCompletion(-CompletionManager.getMaxVisibleCompletions(), false);
				evt.consume();
			} else if (keyCode == KeyEvent.VK_PAGE_DOWN) {
				selectCompletion(CompletionManager.getMaxVisibleCompletions(), false);
				evt.consume();
			}
		}
	}

	private final class AutoActivationActionHandler implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			onAutoActivation();
		}
	}

	private static final class ListListModel extends AbstractListModel {

		private List<?> elements = Collections.EMPTY_LIST;

		private void setList(List<?> elements) {
			this.elements = Collections.unmodifiableList(elements);
			fireContentsChanged(this, 0, getSize() - 1);
		}

		public Object getElementAt(int index) {
			return elements.get(index);
		}

		public int getSize() {
			return elements.size();
		}
	}

	static abstract class CompletionProcessorWorker
	extends SwingWorker<Boolean, Completion>
	implements CompletionState {

		protected final CompletionManager manager;
		private final JTextComponent component;
		protected final String content;
		private final int caretPosition;
		private final CompletionPublisher publisher;

		CompletionProcessorWorker(CompletionManager manager, String content, int caretPosition) {
			this.manager = manager;
			this.component = manager.getComponent();
			this.content = content;
			this.caretPosition = caretPosition;
			this.publisher = new Publisher(this);
			manager.resetPublishedCompletions();
			manager.completionProcessStarted(component);
		}

		@Override
		protected Boolean doInBackground() throws Exception {
			return manager.getProcessor().search(content, caretPosition, publisher, this);
		}

		void publishCompletions(Completion... chunks) {
			if (!isCancelled()) {
				publish(chunks);
			}
		}

		@Override
		protected void process(List<Completion> chunks) {
			if (!isCancelled()) {
				manager.processCompletions(component, content, chunks);
			}
		}

		@Override
		protected final void done() {
			if (!isCancelled()) {
				try {
					List<Completion> result = get()
							? manager.getPublishedCompletions()
							: null;
					manager.completionProcessSucceeded(component, result);
					if (manager.getComponent() == component) {
						succeeded(result);
					}
					return;
				} catch (InterruptedException e) {
					// Ignore interruption - cancelled (below)
				} catch (ExecutionException e) {
					failed(e.getCause());
				}
			}
			manager.completionProcessCancelled(component);
		}

		protected abstract void succeeded(List<? extends Completion> completions);

		private void failed(Throwable throwable) {
			if (throwable instanceof Error) {
				throw (Error) throwable;
			} else {
				Logger.getLogger(getClass().getName())
						.log(Level.SEVERE, "Failed to compute completions in the background", throwable);
			}
		}
	}

	static final class UpdateCompletionsAfterUserRequestWorker extends CompletionProcessorWorker {

		private final boolean allowsAutoInsert;

		UpdateCompletionsAfterUserRequestWorker(CompletionManager manager, String content, int caretPosition, boolean allowsAutoInsert) {
			super(manager, content, caretPosition);
			this.allowsAutoInsert = allowsAutoInsert;
		}

		@Override
		protected void succeeded(List<? extends Completion> completions) {
			manager.updateCompletionsAfterUserRequest(content, allowsAutoInsert, completions);
		}
	}

	static final class UpdateCompletionsAfterAutoActivationWorker extends CompletionProcessorWorker {

		UpdateCompletionsAfterAutoActivationWorker(CompletionManager manager, String content, int caretPosition) {
			super(manager, content, caretPosition);
		}

		@Override
		protected void succeeded(List<? extends Completion> completions) {
			manager.updateCompletionsAfterAutoActivation(content, completions);
		}
	}

	static final class Publisher implements CompletionPublisher {

		private final CompletionProcessorWorker worker;

		Publisher(CompletionProcessorWorker worker) {
			this.worker = worker;
		}

		@Override
		public void publish(Completion... chunks) {
			worker.publishCompletions(chunks);
		}

		@Override
		public void publish(List<? extends Completion> completions) {
			publish(completions.toArray(new Completion[completions.size()]));
		}
	}
}
