import javax.microedition.lcdui.Graphics;

final class TileSprite extends Entity {
	static SpriteAnimation[] sprites;
	public int rank;
	public int variant;

	TileSprite(int imageId, int animId) {
		super(3);
		this.setup(imageId, animId);
		this.layer = 1;
	}

	// Switches animation only when it exists and the rank is within its limit.
	final void moveTo(int type) {
		if (sprites[type] != null && this.rank <= Config.typeLimits[type][1]) {
			this.animIndex = type;
		}
	}

	public final void paintTile(Graphics g) {
		int frame = this.animIndex;
		int x = position[0];
		int y = position[1];
		if (sprites[frame] != null) {
			sprites[frame].paint(g, x, y);
		}
	}

	public final int getTileHeight() {
		return Config.tileHeights[this.animIndex];
	}

	public final void destroy() {
		MissionScreen.updateTile(3, tileX, tileY, false);
		super.destroy();
	}
}
