/*
 * TextView that shows one option of one of two kinds. Type 0 is a checkbox whose on or off
 * drawable sits on the right, and type 1 cycles through values shown after a label. setTypeBool or
 * setTypeMulti sets the kind and the first state, advance moves to the next state, and isChecked
 * or getCurrentOption reads it back. setTypeString shows one fixed value, which setValue can
 * replace.
 */
package com.qualevo.android.galataxi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class OptionView extends TextView {
    /**
     * 0 is the checkbox kind and 1 the multi-value kind; advance does nothing for any other value.
     */
    public int type;

    private boolean checked;

    private int[] checkResources;

    private String label;
    private String[] values;
    private int valueIndex;

    public OptionView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateDrawable() {
        // checkResources holds {on, off}, so checked picks index 0. Only the right-hand drawable is set.
        this.setCompoundDrawablesWithIntrinsicBounds(0, 0, this.checkResources[this.checked ? 0 : 1], 0);
        invalidate();
    }

    public final void advance() {
        switch (type) {
            case 0: {
                this.checked = !this.checked;
                updateDrawable();
                break;
            }
            case 1: {
                // see if index has wrapped
                this.valueIndex++;
                // Example: with three values at index 2, the increment gives 3, which equals the
                // length and wraps to 0.
                if (this.valueIndex == this.values.length) {
                    this.valueIndex = 0;
                }

                // update the values
                setText(this.label + this.values[this.valueIndex]);
                invalidate();

                break;
            }
            default: {
                // intentionally blank
            }
        }
    }

    public final String getCurrentOption() {
        if (type == 1) {
            // return value
            return this.values[this.valueIndex];
        } else {
            // Outside type 1, a view whose values were never set gets a single empty string here,
            // so this returns that instead of failing on null.
            if (this.values == null) {
                this.values = new String[] { "" };
            }

            return this.values[0];
        }
    }

    public final boolean isChecked() {
        return this.checked;
    }

    /**
     * checkResources needs at least two entries, on then off. Only those two are copied into a new
     * array, so later changes to the caller's array don't reach the view.
     */
    public void setTypeBool(final boolean checked, final int[] checkResources) {
        this.type = 0;
        this.checked = checked;

        // loaded as on, off
        this.checkResources = new int[] { checkResources[0], checkResources[1] };

        updateDrawable();
    }

    public void setTypeMulti(final String label, final String[] values, final int defaultValueIndex) {
        this.type = 1;
        // The trailing space separates label and value, so label "Sound" with value "On" shows as
        // "Sound On".
        this.label = label + " ";
        this.valueIndex = defaultValueIndex;
        this.values = values;

        // defaultValueIndex must be a valid index into values.
        final String value = this.values[this.valueIndex];
        setText(this.label + value);
    }

    public void setTypeString(final String label, final String value) {
        this.label = label + " ";
        this.values = new String[] { value };

        setText(this.label + getCurrentOption());
    }

    public void setValue(final String value) {
        // Overwrites the first entry of values, which must already exist; on a type 1 view this
        // replaces the first choice.
        this.values[0] = value;
        setText(this.label + value);
    }
}
