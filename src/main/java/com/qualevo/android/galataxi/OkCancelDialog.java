/*
 * Cancelable two-button dialog built from the update dialog layout. onCreate inflates the layout,
 * applies the given typeface to both buttons and the title, and routes both button clicks to
 * onClick. A click reports 1 for OK or 0 for cancel through the ChoiceListener, then dismisses the
 * dialog.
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

public final class OkCancelDialog extends Dialog implements View.OnClickListener {
    private ChoiceListener listener = null;

    private TextView okButton, cancelButton;

    private Typeface typeface;

    private Context context;

    public OkCancelDialog(final Context context,
                          final ChoiceListener listener,
                          final DialogInterface.OnCancelListener onCancelListener,
                          final Typeface typeface) {
        // The true flag makes the dialog cancelable. Cancelling that way goes to onCancelListener,
        // not to the ChoiceListener.
        super(context, true, onCancelListener);

        this.listener = listener;
        this.typeface = typeface;
        this.context = context;
    }

    @Override
    public final void onClick(final View view) {
        int resultCode = 0;

        // OK sets 1 and falls into the cancel case, so both buttons share the callback and the
        // dismiss. Any other id does nothing.
        switch (view.getId()) {
            case R.id.okButton: {
                // fall through to case below
                resultCode = 1;
            }
            case R.id.cancelButton: {
                // The listener is called without a null check, so it must be supplied.
                this.listener.onChoice(resultCode);
                dismiss();
                break;
            }
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        setContentView(((LayoutInflater)
                this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ScreenResources.getUpdateDialogLayout(), null));

        // The buttons are looked up here, so they exist only after the dialog has been created.
        this.okButton = (TextView) findViewById(R.id.okButton);
        this.cancelButton = (TextView) findViewById(R.id.cancelButton);

        this.okButton.setTypeface(this.typeface);
        this.cancelButton.setTypeface(this.typeface);
        ((TextView) findViewById(R.id.title)).setTypeface(this.typeface);

        this.okButton.setOnClickListener(this);
        // The default click sound is turned off for both buttons.
        this.okButton.setSoundEffectsEnabled(false);
        this.cancelButton.setOnClickListener(this);
        this.cancelButton.setSoundEffectsEnabled(false);
    }
}
