/*
 * Shows a cancelable dialog with a name field prefilled from the constructor's name and two text
 * views acting as OK and Cancel buttons, all drawn in the given typeface. onCreate inflates the
 * layout, looks up the views and sets this dialog as their click handler. onClick passes the
 * result to the listener, then dismisses the dialog.
 */
package com.qualevo.android.galataxi;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/** Prompts for the player's name. */

public final class NameDialog extends Dialog
    implements android.view.View.OnClickListener {
  private NameListener listener = null;
  private TextView okView, cancelView;
  private EditText nameField;
  private String initialName;
  private Typeface typeface;
  private Context context;

  public NameDialog(Context context,
                    NameListener listener,
                    DialogInterface.OnCancelListener cancelListener,
                    Typeface typeface,
                    String name) {
    // true makes the dialog cancelable; cancelling it that way, such as by the back key, calls
    // cancelListener and not the NameListener.
    super(context, true, cancelListener);
    this.listener = listener;
    this.initialName = name;
    this.typeface = typeface;
    this.context = context;
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.okButton) {
      // Result 1 carries the field's current text, which may be empty.
      this.listener.onResult(1, nameField.getText().toString());
      this.dismiss();
    } else if (id == R.id.cancelButton) {
      this.listener.onResult(0, "");
      this.dismiss();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // inflate the dialog layout
    LayoutInflater factory = (LayoutInflater)
                             context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View frame = factory.inflate(ScreenResources.getNameDialogLayout(),
                                                 null);
    this.setContentView(frame);

    // The lookups must follow setContentView, since findViewById searches the content view set
    // just above.
    this.nameField = (EditText)findViewById(R.id.nameEditText);
    this.nameField.setText(initialName);
    this.okView = (TextView)findViewById(R.id.okButton);
    this.cancelView = (TextView)findViewById(R.id.cancelButton);

    okView.setTypeface(typeface);
    cancelView.setTypeface(typeface);
    nameField.setTypeface(typeface);
    ((TextView)findViewById(R.id.msg)).setTypeface(typeface);

    // Both buttons route through onClick, which tells them apart by view id.
    okView.setOnClickListener(this);
    okView.setSoundEffectsEnabled(false);
    cancelView.setOnClickListener(this);
    cancelView.setSoundEffectsEnabled(false);
  }
}
