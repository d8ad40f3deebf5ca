/*
 * Registers keyboard shortcuts on Swing components and formats key strokes as display text. Each
 * binding puts a key stroke in a component's input map under a fresh key object and the action
 * under the same object in its action map; bindKeyToAction reuses a key returned earlier. The text
 * helpers build strings such as Ctrl+S for menus and tooltips.
 */
package com.welneria.framework.gui;

import com.install4j.api.Util;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class KeyBindings {

	private KeyBindings() {
		//No instances
	}

	public static void bindAction(int condition, JComponent comp, Action action) {
		Object key = new Object();
		comp.getInputMap(condition)
				.put((KeyStroke) action.getValue(Action.ACCELERATOR_KEY), key);
		comp.getActionMap().put(key, action);
	}

	public static Object bindKey(int condition, JComponent from,
			JComponent to, ActionListener listener, int keyCode, int keyModifiers) {
		return bindNamedKey(condition, from, to, listener, null, keyCode, keyModifiers);
	}

	public static void bindKey(int condition, JComponent from,
			JComponent to, ActionListener listener, KeyStroke hint) {
		bindKey(condition, from, to, listener, hint.getKeyCode(), hint.getModifiers());
	}

	/**
	 * Returns the map key so callers can later bind more strokes to the same action with
	 * bindKeyToAction.
	 */
	public static Object bindNamedKey(int condition, JComponent from,
			JComponent to, ActionListener listener, String name, int keyCode,
			int keyModifiers) {
		Action action = new ListenerAction(from, listener, name);
		KeyStroke stroke = KeyStroke.getKeyStroke(keyCode, keyModifiers);
		Object key = new Object();
		to.getInputMap(condition).put(stroke, key);
		to.getActionMap().put(key, action);
		return key;
	}

	/**
	 * Only the input map changes, so the action object must already be a key in the component's
	 * action map, as bindNamedKey leaves it.
	 */
	public static void bindKeyToAction(int condition, Object action,
			JComponent to, int keyCode, int keyModifiers) {
		KeyStroke stroke = KeyStroke.getKeyStroke(keyCode, keyModifiers);
		to.getInputMap(condition).put(stroke, action);
	}

	/**
	 * Yields text such as " [Ctrl+S]" for appending to a label, or an empty string when there is
	 * no stroke.
	 */
	public static String formatShortcut(KeyStroke stroke) {
		if (stroke == null) {
			return "";
		} else {
			return " [" + keyText(stroke) + "]";
		}
	}

	public static String keyText(KeyStroke stroke) {
		StringBuilder sb = new StringBuilder();
		appendModifiers(sb, stroke.getModifiers());
		int code = stroke.getKeyCode();
		if (code != KeyEvent.VK_UNDEFINED) {
			sb.append(KeyEvent.getKeyText(code));
		} else {
			if (stroke.getKeyChar() == ' ') {
				sb.append(KeyEvent.getKeyText(KeyEvent.VK_SPACE));
			} else {
				sb.append(stroke.getKeyChar());
			}
		}
		return sb.toString();
	}

	/**
	 * The delimiter comes from the look and feel: null gives + and an empty string gives a space.
	 * The modifier text is followed by the delimiter, so the key name can be appended directly.
	 */
	public static void appendModifiers(StringBuilder sb, int modifiers) {
		String acceleratorDelimiter = UIManager
				.getString("MenuItem.acceleratorDelimiter");
		if (acceleratorDelimiter == null) {
			acceleratorDelimiter = "+";
		} else if (acceleratorDelimiter.length() == 0) {
			acceleratorDelimiter = " ";
		}
		if (modifiers > 0) {
			String modifiersText = KeyEvent.getKeyModifiersText(modifiers);
			if (Util.isMacOS()) {
				modifiersText = modifiersText.replace("Meta", "Cmd");
			}
			sb.append(modifiersText);
			sb.append(acceleratorDelimiter);
		}
	}

}
