/*
 * Pairs each live sprite with a snapshot built from it. captureSnapshot refreshes every snapshot's
 * draw state under the group's monitor, so readers that lock the group see one consistent set.
 */
package com.qualevo.android.library2.game;

public final class SpriteGroup {

	public Sprite[] sprites;
	public SpriteSnapshot[] snapshots;
	public final int count;

	public SpriteGroup(SpriteSnapshot[] sprites) {
		this.count = sprites.length;
		this.sprites = sprites;
		this.snapshots = new SpriteSnapshot[this.count];
		for (int i = 0; i < this.count; i++) {
			this.snapshots[i] = new SpriteSnapshot(sprites[i]);
		}
	}

	public final synchronized void captureSnapshot() {
		for (int i = 0; i < this.count; i++) {
			this.snapshots[i].copyStateFrom(this.sprites[i]);
		}
	}

}
