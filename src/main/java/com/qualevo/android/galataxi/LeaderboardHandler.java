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
	
	LeaderboardHandler(WHGameActivity parent)
	{
		activity = parent;
	}

	@Override
	public final void handleMessage(Message msg) 
	{
		// -1 rechecks the network, 1 shows the leaderboard, 4 reports an upload error, 101 opens
		// dialog 3 and 3 starts the demo. Other values are ignored.
		switch(msg.what)
    	{
    	case -1:
    		activity.checkNetwork();
    		break;
    	case 1:
    		activity.hideProgress();
    		activity.levelDetailView.setInternetButtonToSync(false);
    		// The old menu animates out before menuItems is swapped and the new set animates in.
    		activity.animateMenu(false);
			activity.menuItems = activity.leaderboardItems;
			activity.animateMenu(true);

    		activity.redrawMenu();
    		final LeaderboardView dialog = activity.levelDetailView.getLeaderboard();
    		dialog.setTitle(activity.levelTitle);
    		dialog.setFromContent(activity.serverMessage);
    		dialog.setVisibility(View.VISIBLE);
    		break;


		   	
    	case 4:

			Bundle bUpload = msg.getData();
			if(bUpload != null)
			{
				// getInt returns 0 when the bundle has no "error" key.
				int error = bUpload.getInt("error");
				ToastHelper.showToast(activity.getApplicationContext(), "upload error " + error, Toast.LENGTH_SHORT);
			}
    		break;
    	case 101:
    		activity.hideProgress();
    		activity.showDialog(3);
    		break;
    	case 3:
    		activity.playDownloadedReplay();
    		break;
		}
	}
}
