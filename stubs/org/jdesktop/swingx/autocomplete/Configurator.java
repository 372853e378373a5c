package org.jdesktop.swingx.autocomplete;

import javax.swing.JComboBox;

/**
 * Stand-in for the autocompletion set-up of an older SwingX, which no served version holds: it
 * hands on to the served AutoCompleteDecorator.
 */
public class Configurator {
	public static void enableAutoCompletion(JComboBox comboBox) {
		AutoCompleteDecorator.decorate(comboBox);
	}
}
