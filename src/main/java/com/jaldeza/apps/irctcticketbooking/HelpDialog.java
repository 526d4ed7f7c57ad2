/*
 * Builds and shows a help dialog with no title, whose text comes from helpText(), so a subclass
 * changes only the text.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/** A dialog with help on using the app's screens and a close button. */
public class HelpDialog {

	public void showDialog(Activity activity) {
		final Dialog d = new Dialog(activity);
		// The title feature must be dropped before content is set, or Android throws.
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.help_dialog);
		((TextView) d.findViewById(R.id.help_dialog_txt)).setText(helpText());
		d.findViewById(R.id.help_dialog_close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		d.show();
	}

	/**
	 * HelpDialogMenu overrides this hook.
	 */
	protected int helpText() {
		return R.string.help_dialog_text;
	}
}
