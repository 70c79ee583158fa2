/*
 * Wraps one leaderboard row layout and its position, name, score and replay icon views. bind sets
 * the position label, root tag, click listener and typeface for a slot. bindEntry then fills the
 * name, score and record id, and clear empties the row. clear keeps the stored listener, so a
 * later bindEntry can restore it.
 */
package com.qualevo.android.galataxi;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class LeaderboardRow {
	private View.OnClickListener clickListener;
	private ViewGroup root;
	private TextView posView;
	private TextView nameView;
	private TextView scoreView;
	private ImageView replayView;
	/**
	 * Id of the bound entry. 0 marks an entry with no replay.
	 */
	private long recordId;

	/**
	 * Child views are looked up by id once. The passed layout becomes the root whose visibility
	 * and click listener the other methods change.
	 */
	public LeaderboardRow(LinearLayout linearLayout) {
		this.root = linearLayout;
		this.posView = (TextView) linearLayout.findViewById(R.id.pos);
		this.nameView = (TextView) linearLayout.findViewById(R.id.name);
		this.scoreView = (TextView) linearLayout.findViewById(R.id.score);
		this.replayView = (ImageView) linearLayout.findViewById(R.id.replay);
	}

	public final View getNameView() {
		return this.nameView;
	}

	/**
	 * Positions below 11 get a number label, a tag holding that same string, and the listener.
	 * Other positions get a blank label and no listener. The typeface goes to all three text views
	 * in both cases.
	 */
	public final void bind(int pos, Typeface tf, View.OnClickListener listener) {
		// Kept so bindEntry can reattach the listener after clear removed it; rows from 11 keep none.
		this.clickListener = pos < 11 ? listener : null;
		if(pos < 11) {
			String posStr = Integer.toString(pos);
			this.posView.setText(posStr);
			this.root.setTag(posStr);
			this.root.setOnClickListener(listener);
		} else {
			this.posView.setText("");
			this.root.setOnClickListener(null);
		}
		this.posView.setTypeface(tf);
		this.nameView.setTypeface(tf);
		this.scoreView.setTypeface(tf);
	}

	/**
	 * Sets all three labels directly and leaves the listener, tag and record id as they were.
	 */
	public final void setLabels(String pos, String name, String score) {
		this.posView.setText(pos);
		this.nameView.setText(name);
		this.scoreView.setText(score);
	}

	public final void bindEntry(String name, String score, long recordId) {
		this.root.setOnClickListener(this.clickListener);
		this.nameView.setText(name);
		this.scoreView.setText(score);
		this.recordId = recordId;
		// A record id of 0 means no replay. The icon is made INVISIBLE, so it still keeps its space in
		// the layout.
		this.replayView.setVisibility(recordId != 0 ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * INVISIBLE rather than GONE, so the row keeps its space in the layout.
	 */
	public final void hide() {
		this.root.setVisibility(View.INVISIBLE);
	}

	public final void show() {
		this.root.setVisibility(View.VISIBLE);
	}

	/**
	 * 0 until bindEntry runs. clear does not reset it, so after clear this still returns the last
	 * bound id.
	 */
	public final long getRecordId() {
		return this.recordId;
	}

	public final CharSequence getName() {
		return this.nameView.getText();
	}

	public final void clear() {
		this.root.setOnClickListener(null);
		this.nameView.setText("");
		this.scoreView.setText("");
		// findViewById gives null when the layout has no replay view. GONE here frees the icon's
		// space, unlike the INVISIBLE set by bindEntry.
		if(this.replayView != null)
			this.replayView.setVisibility(View.GONE);
	}
}
