/*
 * Holds shared static view state for the isometric map (mode, selected table, cursor, three team
 * values, difficulty, frame and three loaded images) and provides integer coordinate conversions
 * and small array helpers. setIndex reads mode, so mode must be set before the index for the right
 * table family to be picked. Positions carry 8 fractional bits and a tile is 48 units wide, so
 * conversions shift by 8 and divide or multiply by 48. Screen offsets scale by MissionScreen's
 * tileStepX and tileStepY.
 */
import javax.microedition.lcdui.Graphics;

// Isometric view state (mode, table selection, cursor, tile buffer, frame) and coordinate helpers.
public final class IsoView implements Config {
	public static int mode;
	public static int index;
	public static int[] currentTable;
	public static int[] cursor = new int[2];
	public static int[] teamCivs = new int[3];
	public static int teamCount;
	public static int difficulty;
	public static int frame;
	public static GameEngine firstImage;
	public static GameEngine secondImage;
	public static GameEngine thirdImage;

	public static void setMode(int v) { mode = v; }
	public static int getMode() { return mode; }
	public static int displayMode;
	public static void setDisplayMode(int v) { displayMode = v; }
	public static int getDisplayMode() { return displayMode; }

	/**
	 * currentTable is chosen only here; a later setMode leaves it pointing at the old family.
	 */
	public static void setIndex(int i2) {
		index = i2;
		switch (mode) {
			case 0:
				currentTable = modeZeroTables[index];
				break;
			case 3:
				currentTable = modeThreeTables[index];
				break;
			default:
				currentTable = defaultTables[index];
				break;
		}
	}

	public static int getIndex() { return index; }

	public static void setDifficulty(int newDifficulty) {
		difficulty = newDifficulty;
	}

	public static void setCursorX(int v) { cursor[0] = v; }
	public static int getCursorX() { return cursor[0]; }
	public static void setCursorY(int v) { setCursor(cursor[0], v); }

	public static void setCursor(int x, int y) { cursor[0] = x;
		cursor[1] = y; }

	public static void setTeamCivs(int[] civs) {
		teamCivs[0] = civs[0];
		teamCivs[1] = civs[1];
		teamCivs[2] = civs[2];
		// A third entry of -1 marks a two-member team; any other value gives three.
		teamCount = teamCivs[2] == -1 ? 2 : 3;
	}

	public static void setFrame(int newFrame) { frame = newFrame; }
	public static int getFrame() { return frame; }

	/**
	 * Cuts src into colCount equal full-height cells left to right; width 100 with 3 columns gives
	 * cells 33 wide, leaving the last pixel column out.
	 */
	public static GameEngine[] splitImage(GameEngine src, int colCount) {
		int cellWidth = src.getImageWidth() / colCount;
		int cellHeight = src.getImageHeight();
		GameEngine[] result = new GameEngine[colCount];
		for (int i = 0; i < colCount; i++) {
			result[i] = new GameEngine(src, i * cellWidth, 0, cellWidth, cellHeight);
		}
		return result;
	}

	/**
	 * Drops the fractional bits, then projects: tileX = 96<<8 and tileY = 48<<8 give pixX 96, pixY
	 * 48, so out = (tileStepX, 3*tileStepY).
	 */
	public static void tileToScreen(int tileX, int tileY, int[] outVal) {
		int pixX = tileX >> 8;
		int pixY = tileY >> 8;
		outVal[0] = (pixX - pixY) * MissionScreen.tileStepX / 48;
		outVal[1] = (pixX + pixY) * MissionScreen.tileStepY / 48;
	}

	/**
	 * These take whole tile indices, so no shift and no division by 48, unlike tileToScreen.
	 */
	public static int tileToScreenX(int tileX, int tileY) { return (tileX - tileY) * MissionScreen.tileStepX; }
	public static int tileToScreenY(int tileX, int tileY) { return (tileX + tileY) * MissionScreen.tileStepY; }
	/**
	 * pixelToTile(100<<8) = 2; tileToPixel(2) = 96<<8; tileCenterPixel(2) = 120<<8, the middle of
	 * that 48-wide tile.
	 */
	public static int pixelToTile(int pixel) { return (pixel >> 8) / 48; }
	public static int tileToPixel(int tile) { return tile * 48 << 8; }
	public static int tileCenterPixel(int tile) { return tile * 48 + 24 << 8; }

	static void loadImages() {
		firstImage = new GameEngine(GameEngine.getResourceBytes(570818817));
		secondImage = new GameEngine(GameEngine.getResourceBytes(570818818));
		thirdImage = new GameEngine(GameEngine.getResourceBytes(570818819));
	}

	/**
	 * Adds 8 fractional bits before dividing: scaleToTile(3, 2) = 768/2 = 384, which is 1.5 in
	 * this fixed point.
	 */
	public static int scaleToTile(int value, int scale) { return (value << 8) / scale; }
	/**
	 * Limits value to the range -bound to bound; clampSign(-7, 5) gives -5 and zero is returned as
	 * it is.
	 */
	public static int clampSign(int value, int bound) {
		if (value < 0) return Math.max(value, -bound);
		if (value > 0) return Math.min(value, bound);
		return value;
	}

	// Joins both arrays; bb goes first when prependZero is set and aa is not empty.
	public static int[] concatArrays(int[] aa, int[] bb, boolean prependZero) {
		int prefixLen = (prependZero && aa.length > 0) ? 1 : 0;
		int[] src1 = aa;
		int[] src2 = bb;
		// With aa = {1,2} and bb = {9}, prependZero true gives {9,1,2} and false gives {1,2,9}.
		int[] dst = new int[aa.length + bb.length];
		if (prefixLen != 0) {
			System.arraycopy(src1, 0, dst, src2.length, src1.length);
		} else {
			System.arraycopy(src1, 0, dst, 0, src1.length);
		}
		int srcIndex = 0 + prefixLen;
		for (int i = 0; i < bb.length; i++) {
			int dstIdx;
			if (srcIndex != 0) {
				dstIdx = i + 0;
			} else {
				dst[aa.length + 0 + i] = bb[i];
				continue;
			}
			dst[dstIdx] = bb[i];
		}
		return dst;
	}

	public static int[] dropFirstTwo(int[] src, int startVal) {
		// Input shorter than two elements makes a negative length and throws
		// NegativeArraySizeException.
		int[] dst = new int[src.length - 2];
		System.arraycopy(src, 2, dst, 0, dst.length);
		return dst;
	}

	// Returns a copy of src without its first two elements; skipA and skipB are not used.
	public static int[] removeRange(int[] src, int skipA, int skipB) {
		int[] beforeA = new int[0];
		System.arraycopy(src, 0, beforeA, 0, beforeA.length);
		int[] goB = new int[Math.max(0, src.length - 1 - 1)];
		System.arraycopy(src, 2, goB, 0, goB.length);
		int totalLen = src.length - 1 - 1;
		int[] result = new int[totalLen];
		System.arraycopy(beforeA, 0, result, 0, beforeA.length);
		System.arraycopy(goB, 0, result, beforeA.length, goB.length);
		return result;
	}

	/**
	 * Linear scan that returns column 1 of the first row whose column 0 equals key; -1 when no row
	 * matches.
	 */
	public static int lookupSecond(int[][] table, int key) {
		for (int i = 0; i < table.length; i++) {
			if (table[i][0] == key) {
				return table[i][1];
			}
		}
		return -1;
	}

	public static void fillColorRect(Graphics g, int color, int x, int y, int w, int h) {
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}
}
