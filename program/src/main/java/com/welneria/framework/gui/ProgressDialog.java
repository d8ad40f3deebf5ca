/*
 * Modal dialog that shows progress while background code runs. When the window opens, work starts
 * on a plain thread and completion on a CompletionThread that hides the dialog once it returns or
 * throws; either may also end the dialog through complete or cancel. Setters for text and progress
 * queue their change onto the event dispatch thread, so worker threads can call them. The Cancel
 * button runs the skip action or cancels and hides, depending on skip mode, and isCancelled and
 * isFinished report how the dialog ended.
 */
package com.welneria.framework.gui;

import com.install4j.api.Util;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import net.miginfocom.swing.MigLayout;

/**
 * A generic progress dialog with ProgressPanel
 */
public class ProgressDialog extends CustomDialog implements ActionListener {

	private String title;
	private boolean twoLine, cancelable;
	private Runnable work, completion;
	/**
	 * Only the completion thread is kept; it is the one interrupted on hide, while the work thread
	 * is not tracked.
	 */
	private Thread worker;
	
	private Runnable closeAction, skipAction, cancelAction;
	
	private ProgressPanel progressPanel;
	private JButton cancelButton;
	private boolean cancelled, finished;
	private boolean progressVisible = true;

	private boolean skipMode;

	private boolean disposeOnHide;

	/**
	 * An owner that is neither a CustomDialog nor a CustomFrame is cast to Frame, so another
	 * window type raises ClassCastException.
	 */
	public static ProgressDialog create(
			Window owner, String title, boolean twoLine, String message,
			String detail, boolean cancelable, Runnable work, Runnable completion) {
		if (owner instanceof CustomDialog) {
			return new ProgressDialog((CustomDialog) owner, title, twoLine, message, detail, cancelable, work, completion);
		} else if (owner instanceof CustomFrame) {
			return new ProgressDialog((CustomFrame) owner, title, twoLine, message, detail, cancelable, work, completion);
		} else {	
			return new ProgressDialog((Frame) owner, title, twoLine, message, detail, cancelable, work, completion);
		}
	}
	
	public ProgressDialog(CustomDialog owner, String title,
			boolean twoLine, String message, String detail, boolean cancelable,
			Runnable work, Runnable completion) {
		super(owner);
		init(title, twoLine, message, detail, cancelable, work, completion);
	}
	
	public ProgressDialog(CustomFrame owner, String title,
			boolean twoLine, String message, String detail, boolean cancelable,
			Runnable work, Runnable completion) {
		super(owner);
		init(title, twoLine, message, detail, cancelable, work, completion);
	}
	
	public ProgressDialog(Frame owner, String title, boolean twoLine,
			String message, String detail, boolean cancelable,
			Runnable work, Runnable completion) {
		super(owner);
		init(title, twoLine, message, detail, cancelable, work, completion);
	}

	/**
	 * Owned by the frame of a program window (a session window hands itself).
	 */
	public ProgressDialog(com.zendeno.frontend.base.DialogHost owner, String title, boolean twoLine,
			String message, String detail, boolean cancelable,
			Runnable work, Runnable completion) {
		this(owner.getFrame(), title, twoLine, message, detail, cancelable, work, completion);
	}

	/**
	 * Components are created before layout and listeners, which use progressPanel and
	 * cancelButton.
	 */
	private void init(String title, boolean twoLine, String message,
			String detail, boolean cancelable, Runnable work, Runnable completion) {
		this.title = title;
		this.twoLine = twoLine;
		this.cancelable = cancelable;
		this.work = work;
		this.completion = completion;
		createComponents(message, detail);
		layoutComponents();
		attachListeners();
	}
	
	@Override
	public void setVisible(boolean b) {
		// Showing resets the outcome flags and the bar; because the dialog is modal,
		// super.setVisible(true) blocks until it is hidden.
		if (b) {
			cancelled = finished = false;
			progressPanel.setProgress(0);
			progressPanel.setIndeterminate(progressVisible);
		} else {
			if (worker != null) worker.interrupt();
		}
		super.setVisible(b);
		if (!b) {
			progressPanel.setIndeterminate(false);
			if (disposeOnHide) {
				dispose();
			}
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == cancelButton) {
			// In skip mode the dialog stays open and only the skip action runs. Otherwise the
			// cancel action runs before the dialog hides, and the close action is queued to run
			// after.
			if (skipMode) {
				if (skipAction != null) skipAction.run();
			} else {
				if (cancelAction != null) cancelAction.run();
				cancelled = true;					
				setVisible(false);
				if (closeAction != null) {
					SwingUtilities.invokeLater(closeAction);
				}
			}
		}
	}
	
	public void setCloseAction(Runnable r) {
		this.closeAction = r;
	}

	public void setCancelAction(Runnable a) {
		this.cancelAction = a;
	}

	public void setSkipAction(Runnable a) {
		this.skipAction = a;
	}

	public void setProgressVisible(boolean b) {
		this.progressVisible = b;
	}
	
	public void setWork(Runnable r) {
		work = r;
	}
	
	public void setCompletion(Runnable r) {
		completion = r;
	}

	public void complete() {
		// Sets both flags, so callers tell a normal end from a cancel by isFinished, since
		// isCancelled is true in both cases.
		finished = cancelled = true;					
		setVisible(false);
	}
	
	public void cancel() {
		cancelled = true;					
		setVisible(false);
	}

	public void setMessage(final String message) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				progressPanel.setMessage(message);
			}
		});
	}

	public void setDetail(final String detail) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				progressPanel.setDetail(detail);
			}
		});
	}
	
	public void setFooter(final String footer) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				progressPanel.setHint(footer);
			}
		});
	}
	
	public void setProgress(final int progress) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				progressPanel.setProgress(progress);
			}
		});
	}
	
	public void setIndeterminate(final boolean indeterminate) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				progressPanel.setIndeterminate(indeterminate);
			}
		});
	}
	
	/**
	 * Linux gets the initial bounds back; elsewhere the height fits the content and the width
	 * never shrinks, so a 400 wide dialog with fitting size 320 by 150 becomes 400 by 150.
	 */
	final void resizeToContent() {
		if (Util.isLinux()) {
			// On Linux, fall back to the initial bounds
			setBounds(getInitialBounds());
		} else {
			Dimension s = getSize();
			Dimension b = getFittingSize();
			b.width = Math.max(b.width, s.width);
			setSize(b);
		}
	}
	
	public boolean isCancelled() {
		return cancelled;
	}

	public boolean isFinished() {
		return finished;
	}

	@Override
	protected int getPreferredWidth() {
		return -1;
	}

	@Override
	protected int getPreferredHeight() {
		return -1;
	}

	public Runnable getWork() {
		return work;
	}
	
	private void createComponents(String message, String detail) {
		progressPanel = new ProgressPanel(twoLine);
		progressPanel.setMessage(message);
		if (twoLine) {
			progressPanel.setDetail(detail);
		}
		cancelButton = new JButton("Cancel");
		cancelButton.setVisible(cancelable);
	}

	private void layoutComponents() {
		setModal(true);
		setTitle(title);
		setResizable(false);
		JComponent contentPane = (JComponent) getContentPane();
		// hidemode 3 lets a hidden Cancel button take no space.
		contentPane.setLayout(new MigLayout("insets 10, wrap, hidemode 3", "[grow]", "[][]"));
		contentPane.add(progressPanel, "grow");
		contentPane.add(cancelButton, "alignx 100%");
		setBounds(getInitialBounds());
	}

	private void attachListeners() {
		// Closing the window from its title bar does not hide it.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		cancelButton.addActionListener(this);
		progressPanel.setChangeListener(new ResizeListener(this));
		addWindowListener(new WindowAdapter() {
			// Threads start on windowOpened, which fires the first time the window is shown, so
			// nothing runs before the dialog is visible. If both are set, work and completion run
			// at the same time.
			@Override
			public void windowOpened(WindowEvent e) {
				if (work != null) {
					new Thread(work).start();
				}
				if (completion != null) {
					worker = new CompletionThread();
					worker.start();
				}
			}
		});
	}

	public void setSkipMode(final boolean skip) {
		if (skip != skipMode) {
			// The new mode and label are applied together on the event dispatch thread, where
			// actionPerformed reads skipMode.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					skipMode = skip;
					cancelButton.setText(skip ? "Skip" : "Cancel");				
				}
			});
		}
	}
	
	private class CompletionThread extends Thread {
		@Override
		public void run() {
			// Hiding is queued in finally so the dialog closes even when completion throws.
			try {
				completion.run();
			} finally {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						setVisible(false);
					}
				});
			}
		}
	}

	/**
	 * Demo of a cancelable dialog whose completion sleeps five seconds; setVisible blocks until
	 * the completion thread hides it.
	 */
	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException | UnsupportedLookAndFeelException | IllegalAccessException | InstantiationException e) {
			e.printStackTrace();
		}
		ProgressDialog pd = new ProgressDialog(
				(CustomFrame) null, "Test", false, "Executing action", "Copying file ...", true, null, new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				});
		pd.setVisible(true);
		pd.dispose();
	}

	public void disableCancel() {
		try {
			// Waits until the button is disabled; invokeAndWait throws an Error when called on the
			// event dispatch thread itself.
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					cancelButton.setEnabled(false);
				}
			});
		} catch (InterruptedException | InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	public void setDisposeOnHide(boolean disposeOnHide) {
		this.disposeOnHide = disposeOnHide;
	}
	
}
