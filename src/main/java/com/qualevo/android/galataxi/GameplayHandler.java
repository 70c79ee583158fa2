/*
 * Plays landing sounds. On each update, a non-zero landing volume on the level queues effects 2
 * and 3, with effect 3 at that volume, and then the base manager runs.
 */
package com.qualevo.android.galataxi;

import com.qualevo.android.library2.game.BaseSoundManager;
import com.qualevo.android.library2.game.Sound;

public final class GameplayHandler extends BaseSoundManager {
	private TaxiLevel gameState;
	
	public GameplayHandler(Sound[] streams, Sound[] effects) {
		super(streams, effects);
	}	
	
	@Override
	public final void update() {
		if (gameState.landingVolume != 0) {
			setEffectVolume(2, 0.5f);
			setEffectVolume(3, gameState.landingVolume);
			// Clearing the volume makes each landing play the pair only once.
			gameState.landingVolume = 0;
			queueEffect(2);
			queueEffect(3);
		}
		super.update();
	}	
	
	public final void setGameState(TaxiLevel state) {
		this.gameState = state;
	}
}
