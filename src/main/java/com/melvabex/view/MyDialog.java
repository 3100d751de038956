/*
 * Both buttons report to this dialog's onClick, which forwards each press to the last listener
 * set. Until a listener is set, presses do nothing and the dialog stays open.
 */
package com.melvabex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.melvabex.flashback.R;

/**
 * Confirm dialog with an OK and a cancel button; the listener decides what each does.
 */
public class MyDialog extends Dialog implements View.OnClickListener {

	private DialogCustomListener mListener;

	public MyDialog(Context context) {
		super(context, R.style.mydialog);
		setContentView(R.layout.magic_dialog_layout);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	public void setDialogCustomListener(DialogCustomListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (mListener == null) {
			return;
		}
		if (v.getId() == R.id.btn_submit) {
			mListener.positive(v);
		} else {
			mListener.negative(v);
		}
	}

	public interface DialogCustomListener {
		public void positive(View v);

		public void negative(View v);
	}
}
