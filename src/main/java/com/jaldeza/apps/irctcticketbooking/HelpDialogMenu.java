/*
 * Swaps in the menu help string; showDialog is inherited unchanged.
 */
package com.jaldeza.apps.irctcticketbooking;

/** The help dialog of the menu screen: the same dialog with help on the menu entries. */
public class HelpDialogMenu extends HelpDialog {

	@Override
	protected int helpText() {
		return R.string.help_menu_text;
	}
}
