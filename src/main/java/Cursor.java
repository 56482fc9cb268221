import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/*
 * The player's control of a mission. MissionScreen owns one Cursor: it calls update every tick, paint
 * after the map, reset at each mission start and cancel before the pause menu and at an age advance,
 * and reaches clearSelection, onEntityRemoved and updateSoftKeys through its members of the same names.
 * Keys: the arrows or 2/4/6/8 move the cursor one cell along the map axes (up/down change the row,
 * left/right the column) and repeat while held; fire selects, orders, places a building or sets the
 * rally cell; the left softkey opens the popup list of the selection (the buildings a worker can
 * place, or a building's orders); the right softkey or CLEAR closes a popup or leaves a mode, else
 * opens the pause menu (29); 0 jumps to the next idle worker.
 * The selection is the marked units, or the building in MissionScreen.selectedEntity.
 */
final class Cursor {
	private static final int S_BUILD = 570360960;
	private static final int S_CANT_BUILD = 570360961;
	private static final int S_NO_RES = 570360962;
	private static final int S_RALLY = 570360963;
	private static final int S_RALLY_HINT = 570360964;
	/** Payout switch labels: + the building's current mode (0 or 1). */
	private static final int S_PAYOUT = 570360965;

	/** 0 normal, 1 placing buildType, 2 choosing the rally cell of the selected building. */
	int mode;
	/** Cell under the cursor. */
	int x, y;
	private int buildType;
	/** Open popup list, or null; ids holds per item a building type (build list), an order id, -1 rally, -2 payout. */
	private String[] items;
	private String title;
	private int[] ids;
	private int sel;
	/** Building whose orders the list shows, null for the build list. */
	private Building owner;
	private int repeat;
	private Entity hover;
	private int idle;

	Cursor() {
	}

	void reset(int cellX, int cellY) {
		x = cellX;
		y = cellY;
		mode = 0;
		items = null;
		hover = null;
		owner = null;
	}

	int update(int ms) {
		boolean back = GameEngine.isKeyDown(8388608) || GameEngine.isKeyDown(2097152);
		boolean ok = GameEngine.isKeyDown(16) || GameEngine.isKeyDown(4194304);
		if (items != null) {
			if (GameEngine.isKeyDown(1)) {
				sel = (sel + items.length - 1) % items.length;
			}
			if (GameEngine.isKeyDown(2)) {
				sel = (sel + 1) % items.length;
			}
			if (ok) {
				choose();
			} else if (back) {
				cancel();
			}
			return 0;
		}
		if (back) {
			if (mode == 0) {
				return 29;
			}
			cancel();
			return 0;
		}
		move(ms);
		if (GameEngine.isKeyDown(512)) {
			nextIdle();
		}
		Entity e = MissionScreen.entityAt(x, y);
		if (e != null && !e.isTeam(0) && !MissionScreen.isVisible(x, y)) {
			e = null;
		}
		if (hover != null) {
			hover.hovered = false;
		}
		hover = e;
		if (e != null) {
			e.hovered = true;
		}
		MissionScreen.highlightedEntity = e;
		if (mode == 0 && GameEngine.isKeyDown(4194304)) {
			openMenu();
		} else if (ok) {
			fire();
		}
		return 0;
	}

	/** Moves one cell on a fresh press, then every 80 ms once a key has been held for 250 ms. */
	private void move(int ms) {
		int keys = 0;
		boolean fresh = false;
		for (int b = 1; b <= 8; b <<= 1) {
			if (GameEngine.isKeyDown(b)) {
				keys |= b;
				fresh = true;
			} else if (GameEngine.isKeyHeld(b)) {
				keys |= b;
			}
		}
		if (keys == 0) {
			return;
		}
		if (fresh) {
			repeat = 250;
		} else if ((repeat -= ms) > 0) {
			return;
		} else {
			repeat = 80;
		}
		if ((keys & 1) != 0) {
			y--;
		}
		if ((keys & 2) != 0) {
			y++;
		}
		if ((keys & 4) != 0) {
			x--;
		}
		if ((keys & 8) != 0) {
			x++;
		}
		x = Math.max(0, Math.min(MissionScreen.mapWidth - 1, x));
		y = Math.max(0, Math.min(MissionScreen.mapHeight - 1, y));
	}

	private void nextIdle() {
		MobileUnit[] u = MissionScreen.units;
		for (int i = 1; i <= u.length; i++) {
			MobileUnit w = u[(idle + i) % u.length];
			if (w != null && w.isHomeIdle()) {
				idle = (idle + i) % u.length;
				x = w.col;
				y = w.row;
				return;
			}
		}
	}

	private void fire() {
		Building b = selectedBuilding();
		if (mode == 1) {
			if (!MissionScreen.canPlace(buildType, x, y)) {
				MissionScreen.showNotice(S_CANT_BUILD);
			} else if (afford(MissionScreen.getBuildCost(0, buildType))) {
				MissionScreen.placeBuilding(buildType, 0, x, y);
				mode = 0;
			}
		} else if (mode == 2) {
			if (b != null) {
				b.origin[0] = x;
				b.origin[1] = y;
				MissionScreen.playSound(0, true);
			}
			mode = 0;
		} else if (hover != null && hover.isTeam(0) && hover.type == 1 && hover.isAlive() && controllable((MobileUnit) hover)) {
			MobileUnit u = (MobileUnit) hover;
			boolean again = u.marked;
			clearSelection();
			u.marked = true;
			if (again) {
				// the second fire on a unit selects the units linked to it
				u.linkGroup(false);
			}
			MissionScreen.selectedEntity = u;
			MissionScreen.showMessage(u.getName());
		} else if (hover != null && hover.isTeam(0) && hover.type == 2 && hover.isAlive()) {
			clearSelection();
			MissionScreen.selectedEntity = hover;
			MissionScreen.showMessage(hover.getName());
		} else {
			boolean sent = false;
			for (int i = 0; i < MissionScreen.units.length; i++) {
				MobileUnit u = MissionScreen.units[i];
				if (u != null && u.marked && u.isTeam(0) && controllable(u)) {
					u.tryMove(x, y, true);
					sent = true;
				}
			}
			if (!sent) {
				clearSelection();
			} else {
				MissionScreen.playSound(0, true);
			}
		}
		updateSoftKeys();
	}

	/** Workers always; others as MobileUnit.isControllable says (it needs an attack, which workers lack). */
	private static boolean controllable(MobileUnit u) {
		return u.unitType == 0 || u.isControllable();
	}

	private static Building selectedBuilding() {
		Entity s = MissionScreen.selectedEntity;
		return s != null && s.type == 2 && s.isTeam(0) && s.isAlive() ? (Building) s : null;
	}

	private static boolean afford(int[] cost) {
		if (MissionScreen.canAfford(0, cost)) {
			return true;
		}
		MissionScreen.showNotice(S_NO_RES);
		return false;
	}

	/**
	 * The list the selection offers, setting title, ids and owner; null when it offers nothing. A
	 * finished building offers its orders (an upgrade only while no upgrade of that building type
	 * runs, and until it is complete), the rally point if it trains units, and type 7 its payout
	 * switch; a selected worker offers the buildings the team can place (getBuildCost not null).
	 */
	private String[] menu() {
		Vector v = new Vector();
		int[] l = new int[32];
		Building b = selectedBuilding();
		owner = b;
		if (b != null) {
			if (b.state == 0) {
				return null;
			}
			title = b.getName();
			int[] o = MissionScreen.buildingOrders[b.unitType];
			boolean trains = false;
			for (int i = 0; i < o.length; i++) {
				int[] info = Config.orderInfo[o[i]];
				if (info[1] == 2 && (MissionScreen.upgradesInProgress[0][IsoView.lookupSecond(Config.upgradeBuildingTypes, b.unitType)] > 0 || done(info[3]))) {
					continue;
				}
				trains |= info[1] == 1;
				String name = GameEngine.getString(info[1] == 1 ? Config.nameKeys[MissionScreen.civOf(0)][info[4]] : info[2]);
				l[v.size()] = o[i];
				v.addElement(priced(name, Config.orderCosts[o[i]]));
			}
			if (trains) {
				l[v.size()] = -1;
				v.addElement(GameEngine.getString(S_RALLY));
			}
			if (b.unitType == 7) {
				l[v.size()] = -2;
				v.addElement(GameEngine.getString(S_PAYOUT + (b.mode == 0 ? 0 : 1)));
			}
		} else if (workerSelected()) {
			title = GameEngine.getString(S_BUILD);
			int[] names = Config.buildingNameIds[MissionScreen.getTeamLevel(0)];
			for (int t = 0; t < names.length; t++) {
				int[] cost = MissionScreen.getBuildCost(0, t);
				if (cost != null) {
					l[v.size()] = t;
					v.addElement(priced(GameEngine.getString(names[t]), cost));
				}
			}
		}
		if (v.size() == 0) {
			return null;
		}
		String[] s = new String[v.size()];
		v.copyInto(s);
		ids = l;
		return s;
	}

	/** Whether the player's upgrade of this index (Config.upgradeOrderIds) is complete. */
	private static boolean done(int up) {
		return up == 7 ? MissionScreen.buildingStates[0][2] == 2 : up == 8 ? MissionScreen.buildingStates[0][1] == 2 : MissionScreen.upgradeLevels[0][up] >= Config.hpBonus[0][up].length - 1;
	}

	private static boolean workerSelected() {
		for (int i = 0; i < MissionScreen.units.length; i++) {
			MobileUnit u = MissionScreen.units[i];
			if (u != null && u.marked && u.isTeam(0) && u.unitType == 0) {
				return true;
			}
		}
		return false;
	}

	/** "name  c0/c1/c2" (the HUD's resource order). */
	private static String priced(String name, int[] c) {
		return new StringBuffer(name).append("  ").append(c[0]).append('/').append(c[1]).append('/').append(c[2]).toString();
	}

	private void openMenu() {
		items = menu();
		sel = 0;
		updateSoftKeys();
	}

	private void choose() {
		int id = ids[sel];
		Building b = owner;
		items = null;
		if (b == null) {
			if (afford(MissionScreen.getBuildCost(0, id))) {
				buildType = id;
				mode = 1;
			}
		} else if (id == -1) {
			mode = 2;
			MissionScreen.showNotice(S_RALLY_HINT);
		} else if (id == -2) {
			b.mode = b.mode == 0 ? 1 : 0;
		} else if (afford(Config.orderCosts[id]) && b.tryOrder(id)) {
			// tryOrder pays; an upgrade stays counted until finishUpgrade applies it
			if (Config.orderInfo[id][1] == 2) {
				MissionScreen.upgradesInProgress[0][IsoView.lookupSecond(Config.upgradeBuildingTypes, b.unitType)]++;
			}
			MissionScreen.playSound(0, true);
		}
		updateSoftKeys();
	}

	/** Closes the popup and leaves placement or rally mode. */
	void cancel() {
		items = null;
		mode = 0;
		updateSoftKeys();
	}

	void clearSelection() {
		for (int i = 0; i < MissionScreen.units.length; i++) {
			MobileUnit u = MissionScreen.units[i];
			if (u != null) {
				u.marked = false;
				u.grouped = false;
			}
		}
		MissionScreen.selectedEntity = null;
		items = null;
		if (mode == 2) {
			mode = 0;
		}
		updateSoftKeys();
	}

	void onEntityRemoved() {
		Entity s = MissionScreen.selectedEntity;
		if (s != null && !s.isAlive()) {
			MissionScreen.selectedEntity = null;
		}
		if (owner != null && !owner.isAlive()) {
			items = null;
			if (mode == 2) {
				mode = 0;
			}
		}
		updateSoftKeys();
	}

	/** Right "back" always; left "ok" in a popup or mode, else the menu label when the selection has a list. */
	void updateSoftKeys() {
		GameEngine.setSoftkeys(items != null || mode != 0 ? 3 : menu() != null ? 6 : 2);
	}

	void paint(Graphics g, int camX, int camY) {
		int tx = g.getTranslateX();
		int ty = g.getTranslateY();
		g.translate(-tx, -ty);
		if (mode == 1) {
			int[] o = MissionScreen.getFootprint(buildType);
			boolean fits = MissionScreen.canPlace(buildType, x, y) && MissionScreen.canAfford(0, MissionScreen.getBuildCost(0, buildType));
			g.setColor(fits ? 0x00C000 : 0xD00000);
			for (int i = 0; i < o.length; i += 3) {
				cell(g, x + o[i], y + o[i + 1], camX, camY, true);
			}
		}
		Building b = selectedBuilding();
		if (b != null) {
			int[] o = MissionScreen.getFootprint(b.unitType);
			g.setColor(0xFFFF00);
			for (int i = 0; i < o.length; i += 3) {
				cell(g, b.col + o[i], b.row + o[i + 1], camX, camY, false);
			}
		}
		g.setColor(mode == 2 ? 0xFFFF00 : 0xFFFFFF);
		cell(g, x, y, camX, camY, false);
		if (items != null) {
			popup(g);
		}
		g.translate(tx, ty);
	}

	/** The diamond of a cell: its top corner is the cell's screen position (IsoView.tileToScreen). */
	private static void cell(Graphics g, int cx, int cy, int camX, int camY, boolean fill) {
		int sx = MissionScreen.tileStepX;
		int sy = MissionScreen.tileStepY;
		int px = (cx - cy) * sx + camX;
		int py = (cx + cy) * sy + camY;
		if (fill) {
			g.fillTriangle(px, py, px + sx, py + sy, px - sx, py + sy);
			g.fillTriangle(px - sx, py + sy, px + sx, py + sy, px, py + 2 * sy);
		} else {
			g.drawLine(px, py, px + sx, py + sy);
			g.drawLine(px + sx, py + sy, px, py + 2 * sy);
			g.drawLine(px, py + 2 * sy, px - sx, py + sy);
			g.drawLine(px - sx, py + sy, px, py);
		}
	}

	/** The open list, between the HUD's top lines and its message and softkey lines, scrolled so the selected item shows. */
	private void popup(Graphics g) {
		ImageBank f = FlowController.imageBank;
		int lh = f.getHeight() + 2;
		int top = 2 * lh + 2;
		int room = GameEngine.screenHeight - 2 * lh - 6 - top;
		int rows = Math.min(items.length, room / lh - 1);
		int first = Math.max(0, sel - rows + 1);
		int w = GameEngine.screenWidth - 16;
		int h = (rows + 1) * lh + 4;
		int py = top + (room - h) / 2;
		g.setColor(0x302818);
		g.fillRect(8, py, w, h);
		g.setColor(0xC8A050);
		g.drawRect(8, py, w - 1, h - 1);
		f.drawStringAt(g, title, 12, py + 2, 20);
		for (int i = 0; i < rows; i++) {
			int iy = py + 2 + (i + 1) * lh;
			if (first + i == sel) {
				g.setColor(0x806030);
				g.fillRect(10, iy - 1, w - 4, lh);
			}
			f.drawStringAt(g, items[first + i], 14, iy, 20);
		}
	}
}
