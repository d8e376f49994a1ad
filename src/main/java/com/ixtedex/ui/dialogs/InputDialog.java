/*
 * Shows a text field in a titled dialog and, when the OK button is pressed, hands the typed text
 * to an optional callback and then dismisses itself.
 */
package com.ixtedex.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.ixtedex.tdm.R;

public class InputDialog extends Dialog {
	private final EditText tv_input_text;

	public InputDialog(Context context, String label, final OnCompletionListener listener) {
		super(context);
		setContentView(R.layout.input_dialog);
		tv_input_text = (EditText) findViewById(R.id.tv_input_text);
		setTitle(label);

		findViewById(R.id.btn_input_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener is allowed: the dialog still dismisses, and the typed text is
				// dropped.
				if (listener != null && tv_input_text.getText() != null)
					listener.done(tv_input_text.getText().toString());
				dismiss();
			}
		});
	}

	public interface OnCompletionListener {
		public void done(String inputtedText);
	}
}
