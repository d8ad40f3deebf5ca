package com.welneria.framework.gui;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

/**
 * Repaint manager that reports repaint and revalidation requests made outside the
 * event dispatch thread.
 * 
 * <p>To install this repaint manager:
 * 
 * <pre>
 * RepaintManager.setCurrentManager( new EdtViolationRepaintManager() );
 * </pre>
 * 
 * <p>In strict mode every component is checked, not only showing ones:
 * 
 * <pre>
 * RepaintManager.setCurrentManager( new EdtViolationRepaintManager( true ) );
 * </pre>
 */
public class EdtViolationRepaintManager extends RepaintManager
{

	private boolean strict;
	
	public EdtViolationRepaintManager() {
		this( false );
	}
	
	public EdtViolationRepaintManager( boolean strict ) {
		this.strict = strict;
	}

	public static class ViolationException extends RuntimeException
	{
		private Component component;
		
		public ViolationException( Component component ) {
			this.component = component;
		}
		
		public Component getComponent() {
			return component;
		}
	}

	@Override
	public synchronized void addInvalidComponent( JComponent component ) {
		checkRepaintThread( component );
		super.addInvalidComponent( component );
	}

	@Override
	public synchronized void addDirtyRegion( JComponent component, int x, int y, int w, int h ) {
		checkRepaintThread( component );
		super.addDirtyRegion( component, x, y, w, h );
	}

	/**
	 * The exception is only created to capture the calling stack; it is reported, never thrown
	 * here.
	 */
	protected void checkRepaintThread( Component component) {
		if ( needsCheck( component ) ) {            
			ViolationException e = new ViolationException( component );
			StackTraceElement[] elements = e.getStackTrace();
			try {
				// Walks from the outermost frame inward, so the last assignment keeps the
				// innermost component frame and the trace is trimmed to start there.
				for ( int i = elements.length - 1 ; i >= 0 ; i-- ) {
					// Repaints coming from HTML image loading happen off the event thread by
					// design and are skipped.
					if ( elements[i].getClassName().equals( "javax.swing.text.html.ImageView" ) ) {
						return;
					} else if ( isComponentFrame( elements[i] ) ) {
						StackTraceElement[] toSet = new StackTraceElement[elements.length - i];
						System.arraycopy( elements, i, toSet, 0, toSet.length );
						e.setStackTrace( toSet );
					}
				}
			} catch ( Exception ex ) { }
			reportViolation( e );
		}
	}
	
	protected boolean needsCheck( Component component ) {
		// Strict mode checks every off-thread call; otherwise only showing components, and only if
		// checking is not disabled.
		return !SwingUtilities.isEventDispatchThread() &&
			( strict || ( component.isShowing() && !isCheckingDisabled() ) );
	}
	
	/**
	 * Subclasses can override to disable the check in non-strict mode.
	 */
	protected boolean isCheckingDisabled() {
		return false;
	}
	
	protected boolean isComponentFrame( StackTraceElement element ) throws Exception {
		return Component.class.isAssignableFrom( Class.forName( element.getClassName() ) );
	}
	
	protected void reportViolation( ViolationException e ) throws ViolationException {
		e.printStackTrace();
	}
	
	
}
