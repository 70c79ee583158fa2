/*
 * Inflates the level-select page and sets its title from a LevelLayout.
 */
package com.qualevo.android.galataxi;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LevelSelectPage extends RelativeLayout {

	private View[] views ;

	private TextView titleView;

	public LevelSelectPage(Context context, Typeface typeface) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE );
		inflater.inflate(ScreenResources.getLevelSelectLayout(), this, true);

		this.titleView = (TextView) this.findViewById(R.id.levelSelectTitle);
		this.titleView.setTypeface(typeface);

		// getViews exposes only the title.
		this.views = new View[] {this.titleView };
	}

	public final View[] getViews() {
		return views;
	}

	public void setDetails(LevelLayout levelLayout) {
		// A default symbol blanks the title; otherwise it reads symbol, colon, name, such as "A :
		// Moon".
		if (levelLayout.hasDefaultSymbol()) {
			this.titleView.setText("");
		}
		else {
			this.titleView.setText(levelLayout.symbol + " : " +  levelLayout.name);
		}
	}

}
