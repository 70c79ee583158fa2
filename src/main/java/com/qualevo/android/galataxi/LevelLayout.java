/*
 * Holds a list of LevelData entries with a display symbol and name. It flags the layout invalid
 * when the list is null or any entry has -1 in playerX, playerY, zoom, mapWidth or mapHeight.
 * setItems stores the list and computes the flag in one pass, stopping at the first bad entry,
 * while size reports a null list as 0.
 */
package com.qualevo.android.galataxi;

import java.util.List;

public final class LevelLayout {
    public char symbol;

    public String name;

    private List items;
    private boolean invalid;

    public LevelLayout() {
        this.symbol = '-';
    }

    public final int size() {
        return this.items == null ? 0 : this.items.size();
    }

    public final LevelData getItem(final int index) {
        return (LevelData) this.items.get(index);
    }

    public final void setItems(final List items) {
        this.items = items;

        if (this.items != null) {
            for (int i = 0; i < items.size(); i++) {
                final LevelData item = (LevelData) items.get(i);

                final boolean valid =
                        item.playerX != -1 &&
                        item.playerY != -1 &&
                        item.zoom != -1 &&
                        item.mapWidth != -1 &&
                        item.mapHeight != -1;

                // The flag is only ever set to true, so a later setItems call with good data keeps
                // an earlier invalid result.
                if (!valid) {
                    this.invalid = true;
                    break;
                }
            }
        } else {
            this.invalid = true;
        }
    }

    public final boolean isInvalid() {
        return this.invalid;
    }

    public final boolean hasDefaultSymbol() {
        return this.symbol == '-';
    }
}
