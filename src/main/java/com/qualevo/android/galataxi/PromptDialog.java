/*
 * Cancelable confirmation dialog built from the confirm-quit layout. onCreate inflates the layout,
 * sets the given typeface on the title and both buttons, and makes this dialog their click
 * handler. Either button reports through the ConfirmListener, 1 for OK and 0 for cancel, and then
 * dismisses the dialog.
 */
package com.qualevo.android.galataxi;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public final class PromptDialog extends Dialog implements View.OnClickListener {
    private ConfirmListener listener = null;

    private TextView okButton, cancelButton;

    private Typeface typeface;

    private Context context;

    public PromptDialog(final Context context,
                        final ConfirmListener listener,
                        final DialogInterface.OnCancelListener onCancelListener,
                        final Typeface typeface) {
        // Passing true makes the dialog cancelable. A cancel by back press reaches
        // onCancelListener only, never the ConfirmListener.
        super(context, true, onCancelListener);

        this.listener = listener;
        this.typeface = typeface;
        this.context = context;
    }

    @Override
    public final void onClick(final View view) {
        int resultCode = 0;

        // OK sets 1 and then falls into the cancel case to share the callback and the dismiss. Any
        // other id is ignored.
        switch (view.getId()) {
            case R.id.okButton: {
                // fall through to case below
                resultCode = 1;
            }
            case R.id.cancelButton: {
                // The listener is used without a null check, so the constructor must receive one.
                this.listener.onResult(resultCode);
                dismiss();
                break;
            }
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        setContentView((
                (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(ScreenResources.getConfirmQuitDialogLayout(), null));

        // These lookups happen in onCreate, so the fields stay null until the dialog is first
        // created.
        this.okButton = (TextView) findViewById(R.id.okButton);
        this.cancelButton = (TextView) findViewById(R.id.cancelButton);

        this.okButton.setTypeface(this.typeface);
        this.cancelButton.setTypeface(this.typeface);
        ((TextView) findViewById(R.id.title)).setTypeface(this.typeface);

        this.okButton.setOnClickListener(this);
        this.okButton.setSoundEffectsEnabled(false);
        this.cancelButton.setOnClickListener(this);
        this.cancelButton.setSoundEffectsEnabled(false);
    }
}
