/*
 * Map entity of kind 3 carrying an amount and a resource kind. It is drawn from a shared animation
 * table indexed by unitType, and a type with no animation is not drawn.
 */
import javax.microedition.lcdui.Graphics;

final class TileSprite extends Entity {
	static SpriteAnimation[] sprites;
	public int amount;
	public int resourceKind;

	TileSprite(int imageId, int animId) {
		super(3);
		this.setCellPos(imageId, animId);
		this.footprint = 1;
	}

	// Switches animation only when it exists and the amount is within its limit.
	final void setAnim(int type) {
		if (sprites[type] != null && this.amount <= Config.typeLimits[type][1]) {
			this.unitType = type;
		}
	}

	public final void paintTile(Graphics g) {
		int frame = this.unitType;
		int x = screenPos[0];
		int y = screenPos[1];
		if (sprites[frame] != null) {
			sprites[frame].paint(g, x, y);
		}
	}

	public final int getTileHeight() {
		return Config.tileHeights[this.unitType];
	}

	/**
	 * Marks the kind-3 tile at col and row as cleared in MissionScreen before the base die runs.
	 */
	public final void die() {
		MissionScreen.updateTile(3, col, row, false);
		super.die();
	}
}
