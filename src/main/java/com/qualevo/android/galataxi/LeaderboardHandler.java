/*
 * Runs leaderboard and network results on the activity, choosing the step by message code. Code 1
 * needs levelTitle and serverMessage to be filled before it is sent. Code 4 reads an "error" int
 * from the message's Bundle.
 */
package com.qualevo.android.galataxi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;
import com.qualevo.android.library2.gui.ToastHelper;

final class LeaderboardHandler extends Handler 
{
	final WHGameActivity activity;
	
	LeaderboardHandler(WHGameActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) 
	{
		// -1 rechecks the network, 1 shows the leaderboard, 4 reports an upload error, 101 opens
		// the name dialog and 3 plays the downloaded replay. Other values are ignored.
		switch(msg.what)
    	{
    	case -1:
    		activity.checkNetwork();
    		break;
    	case 1:
    		activity.hideProgress();
    		activity.levelDetailView.setInternetButtonToSync(false);
    		activity.animateMenu(false);
			// The order matters here: animateMenu(false) runs on the old items, the array is
			// swapped, then animateMenu(true) runs on the leaderboard items.
			activity.menuItems = activity.leaderboardItems;
			activity.animateMenu(true);

    		activity.redrawMenu();
    		final LeaderboardView leaderboard = activity.levelDetailView.getLeaderboard();
    		leaderboard.setTitle(activity.levelTitle);
    		// The leaderboard is built from serverMessage, so that field must hold the downloaded
    		// content before code 1 arrives.
    		leaderboard.setFromContent(activity.serverMessage);
    		leaderboard.setVisibility(View.VISIBLE);
    		break;


		   	
    	case 4:

			Bundle data = msg.getData();
			// Without a Bundle nothing is shown. If the "error" key is absent, Bundle.getInt
			// returns 0 and the toast reads "upload error 0".
			if(data != null)
			{
				int error = data.getInt("error");
				ToastHelper.showToast(activity.getApplicationContext(), "upload error " + error, Toast.LENGTH_SHORT);
			}
    		break;
    	case 101:
    		activity.hideProgress();
    		activity.showDialog(WHGameActivity.DIALOG_NAME);
    		break;
    	case 3:
    		activity.playDownloadedReplay();
    		break;
		}
	}
}
