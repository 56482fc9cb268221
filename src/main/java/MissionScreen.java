import javax.microedition.lcdui.Graphics;

/*
 * The world of a mission. One instance exists (GameFlow.mission, Entity.world, TowerAi.world) and
 * its state is static. GameFlow runs the constructor and runLoadStep(0..23) once per run (assets),
 * then runPostLoadStep(0..17) for every mission, retry and next level; in state 102 it calls
 * update(ms) each frame and paint(g). The player's control is the Cursor.
 *
 * Map files: res/26000001..3.txt (campaign levels) and res/26000011..13.txt (custom maps), read
 * with GameEngine.loadIntArray (integers, '#' comments):
 *   width height
 *   then records, each led by its kind:
 *   5 code x y w h     terrain in a rectangle (the rest is grass, code 0): 1 water, 2 rocks, which
 *                      block the way
 *   1 team side        a team; equal sides are allies. Team 0 is the player, 1 and 2 computer
 *                      players (skipped when the menus chose fewer teams, IsoView.teamCount),
 *                      3 is neutral and owns the special building (type 11)
 *   2 team type x y    a finished building at its anchor (top) cell
 *   3 team type x y    a unit
 *   4 anim x y         a TileSprite: anim 0..11; resource kind and amount from Config.typeLimits
 *                      (kind -1: scenery that only blocks the way)
 * A team's record comes before its buildings and units. Every team starts with IsoView.cursor[1]
 * of each resource (the level's or the chosen setup's stock).
 */
public final class MissionScreen implements Config {
   private static final int TEAMS = 4;
   private static final int NEUTRAL = 3;
   private static final int TAKEN = 1;
   private static final int SEEN = 2;
   private static final int SOLID = 4;
   /** Cell flags: 0 taken (building, obstacle, resource or a standing unit), 1 explored, 2 solid. */
   private static final int[] FLAG_BITS = {TAKEN, SEEN, SOLID};
   /** Length of a map record by its kind. */
   private static final int[] LENGTHS = {0, 3, 5, 5, 4, 6};
   private static final int AI_MS = 250;
   private static final int CAPTURE_MS = 5000;
   private static final int HOLD_MS = 90000;
   /** Objectives: beat every enemy, capture and hold the special building, keep the hero, the timer. */
   private static final int OBJ_BEAT = 0;
   private static final int OBJ_HOLD = 1;
   private static final int OBJ_HERO = 2;
   private static final int OBJ_TIME = 3;
   /** Strings 570360832..: stats lines, objectives, messages. */
   private static final int S_STATS = 570360832;
   private static final int S_UNLOCKED = 570360839;
   private static final int S_OBJECTIVE = 570360840;
   private static final int S_CAPTURED = 570360844;
   private static final int S_LOST = 570360845;
   private static final int S_AGE = 570360846;
   private static final int[] TERRAIN_COLORS = {0x3C8C28, 0x2850B4, 0x787064};
   private static final int[] FOG_COLORS = {0x1E4614, 0x14285A, 0x3C3832};
   private static final int[] RESOURCE_COLORS = {0xE05030, 0x9C6428, 0xF0D020};
   /** {food, wood, gold} cost of each building type; null where no team may place it (the shrine). */
   private static final int[][] BUILD_COSTS = {
      {0, 300, 100}, {0, 30, 0}, {0, 125, 0}, {0, 150, 0}, {0, 150, 25}, {0, 200, 50},
      {0, 50, 75}, {0, 150, 0}, {300, 200, 200}, {0, 150, 0}, {0, 175, 50}, null};
   /** [bt] = {lowest, highest} team age that may place it: the siege workshop needs age 1, the palace
    *  (which makes age 1) is only built in age 0. */
   private static final int[][] BUILD_AGES = {
      {0, 1}, {0, 1}, {0, 1}, {0, 1}, {0, 1}, {1, 1}, {0, 1}, {0, 1}, {0, 0}, {0, 1}, {0, 1}, {0, 1}};
   /** The orders each building type offers ([bt] = ids of Config.orderInfo rows whose column 0 is bt). */
   static final int[][] buildingOrders = ordersByBuilding();

   static Cursor cursor;
   static MobileUnit[] units = new MobileUnit[96];
   static Building[] buildings = new Building[64];
   static TileSprite[] resourceNodes = new TileSprite[160];
   /** Buildings by cell [x][y], at the anchor, or one cell inside for footprints over 2. */
   static Entity[][] tileGrid = new Entity[0][0];
   static Entity selectedEntity;
   static Entity highlightedEntity;
   /** The special building (type 11) of the mission, or null. */
   static Building commandBuilding;
   static TowerAi[] ais = new TowerAi[TEAMS];
   static int mapWidth;
   static int mapHeight;
   /** Half the width and height of a cell's diamond: 24 x 12 (the terrain images), 16 x 8 in the
    *  Compact display (IsoView.displayMode 1). */
   static int tileStepX = 24;
   static int tileStepY = 12;
   /** Campaign level (row of Config.altNameKeys), 0 in the other modes. */
   static int levelIndex;
   static int[][] teamStock = new int[TEAMS][3];
   static int[] usedSupply = new int[TEAMS];
   /** [team][slot]: slot 0 the tracked building type (0 none, 1 building, 2 done, 3 lost), 1 and 2 techs. */
   static int[][] buildingStates = new int[TEAMS][3];
   static int[] buildingCounts = new int[TEAMS];
   static int[] ownBuildingCounts = new int[12];
   static int[] unitCounts = new int[TEAMS];
   static int[] teamCounts = new int[TEAMS];
   static int[] typeCounts = new int[Config.unitAnims[0].length];
   static int playerCount;
   static int[][] occupied = new int[TEAMS][1];
   static int[][] upgradeLevels = new int[TEAMS][Config.idleFrames.length];
   static int[][] upgradesInProgress = new int[TEAMS][upgradeSlots()];
   static int buildingsCompleted;
   static int buildingsLost;
   static int enemyBuildingsDestroyed;
   static int lostCount;
   static int enemyLostCount;

   private static int[] supplyCap = new int[TEAMS];
   private static int[] teamLevel = new int[TEAMS];
   private static int[] sides = new int[TEAMS];
   private static boolean[] present = new boolean[TEAMS];
   private static boolean[] beaten = new boolean[TEAMS];
   private static boolean[] busy = new boolean[TEAMS];
   private static int[] mapData;
   private static int timeLimit;
   private static int aggression;
   private static byte[] terrain;
   private static byte[] cells;
   private static short[] vision;
   private static int[] queue;
   private static short[] from;
   private static int[][] footprints = new int[12][];
   private static Entity[] drawList;
   static TimerDisplay timer;
   private static int missionTime;
   private static int tick;
   private static int aiClock;
   static String message;
   private static int messageTime;
   private static FacingSprite marker;
   private static int markerTime;
   private static int captureTime;
   private static int holdTime;
   private static MobileUnit hero;
   static boolean revealAll;
   private static int[] objectives = new int[4];
   private static int objectiveCount;
   private static String unlocked;

   public MissionScreen() {
      Entity.world = this;
      cursor = new Cursor();
      drawList = new Entity[units.length + buildings.length + resourceNodes.length + 1];
   }

   private static int[][] ordersByBuilding() {
      int[][] r = new int[12][];
      for (int bt = 0; bt < 12; bt++) {
         int n = 0;
         for (int o = 0; o < Config.orderInfo.length; o++) {
            n += Config.orderInfo[o][0] == bt ? 1 : 0;
         }
         r[bt] = new int[n];
         for (int o = 0; o < Config.orderInfo.length; o++) {
            if (Config.orderInfo[o][0] == bt) {
               r[bt][--n] = o;
            }
         }
      }
      return r;
   }

   private static int upgradeSlots() {
      int n = 1;
      for (int i = 0; i < Config.upgradeBuildingTypes.length; i++) {
         n = Math.max(n, Config.upgradeBuildingTypes[i][1] + 1);
      }
      return n;
   }

   // ------------------------------------------------------------------ loading

   /** Once per run: the sprites and frames every mission uses. */
   public void runLoadStep(int step) {
      if (step == 0) {
         Building.loadSprites();
      } else if (step <= 12) {
         Building.loadFrames(step - 1);
      } else if (step <= 21) {
         // unit types 0..8, the last step also loads any further type
         int last = step < 21 ? step - 13 : Config.unitAnims[0].length - 1;
         for (int t = step - 13; t <= last; t++) {
            MobileUnit.loadTypeSprites(t);
         }
      } else if (step == 22) {
         MobileUnit.loadIcons();
         MobileUnit.prepare();
         GameEngine.loadSpriteFrame(30, 0);
         TileSprite.sprites = new SpriteAnimation[12];
         for (int i = 0; i < 12; i++) {
            TileSprite.sprites[i] = new SpriteAnimation(30, 0);
            TileSprite.sprites[i].start(i, true);
         }
         GameEngine.loadSpriteFrame(26, 0);
         marker = new FacingSprite();
      } else if (step == 23) {
         TimerDisplay.hud = FlowController.imageBank;
      }
   }

   /** Each mission: reset, read the level and its map, place everything, start the computer players. */
   public void runPostLoadStep(int step) {
      switch (step) {
      case 0:
         reset();
         break;
      case 1:
         levelIndex = IsoView.mode == 0 ? IsoView.index : 0;
         mapData = GameEngine.loadIntArray(IsoView.currentTable[0]);
         timeLimit = IsoView.currentTable[2];
         aggression = IsoView.currentTable[3];
         break;
      case 2:
         readMap();
         break;
      case 3:
         placeRecords(1);
         break;
      case 4:
         placeRecords(4);
         break;
      case 6:
         placeRecords(2);
         break;
      case 9:
         placeRecords(3);
         break;
      case 11:
         for (int t = 0; t < TEAMS; t++) {
            ais[t] = new TowerAi(this, t);
            // aggression 0 never attacks, 1 attacks in waves, 2-3 chase what they see
            ais[t].readState(new byte[]{(byte) (aggression == 0 ? 2 : aggression == 1 ? 1 : 0), 1});
         }
         break;
      case 12:
         for (int t = 0; t < TEAMS; t++) {
            ais[t].init();
            ais[t].active = present[t] && t != 0 && t != NEUTRAL;
         }
         break;
      case 14:
         Entity start = findUnit(2, 0, 0);
         if (start == null) {
            start = findUnit(1, -1, 0);
         }
         cursor.reset(start != null ? start.col : 0, start != null ? start.row : 0);
         break;
      case 15:
         // the report counts the units trained in the mission, not those it starts with
         playerCount = 0;
         if (timeLimit > 0) {
            timer = new TimerDisplay();
            timer.showTime(timeLimit * 1000);
         }
         objectiveCount = 0;
         objectives[objectiveCount++] = OBJ_BEAT;
         if (commandBuilding != null) {
            objectives[objectiveCount++] = OBJ_HOLD;
         }
         if (IsoView.mode == 4 && hero != null) {
            objectives[objectiveCount++] = OBJ_HERO;
         }
         if (timer != null) {
            objectives[objectiveCount++] = OBJ_TIME;
         }
         break;
      case 17:
         GameEngine.collectGarbage();
         break;
      default:
         break;
      }
   }

   private static void reset() {
      unloadAssets();
      Entity.resetCounters();
      Building.resetCounters();
      for (int t = 0; t < TEAMS; t++) {
         fill(teamStock[t]);
         fill(buildingStates[t]);
         fill(occupied[t]);
         fill(upgradeLevels[t]);
         fill(upgradesInProgress[t]);
         sides[t] = t;
         present[t] = t == NEUTRAL;
         beaten[t] = false;
         busy[t] = false;
      }
      fill(usedSupply);
      fill(supplyCap);
      fill(teamLevel);
      fill(buildingCounts);
      fill(unitCounts);
      fill(teamCounts);
      fill(typeCounts);
      fill(ownBuildingCounts);
      playerCount = buildingsCompleted = buildingsLost = enemyBuildingsDestroyed = lostCount = enemyLostCount = 0;
      message = null;
      unlocked = null;
      revealAll = false;
      missionTime = messageTime = markerTime = captureTime = holdTime = aiClock = 0;
      objectiveCount = 0;
      cursor.reset(0, 0);
   }

   private static void clear(Object[] a) {
      for (int i = 0; i < a.length; i++) {
         a[i] = null;
      }
   }

   private static void fill(int[] a) {
      for (int i = 0; i < a.length; i++) {
         a[i] = 0;
      }
   }

   private static void readMap() {
      tileStepX = IsoView.getDisplayMode() == 1 ? 16 : 24;
      tileStepY = tileStepX / 2;
      mapWidth = mapData[0];
      mapHeight = mapData[1];
      int n = mapWidth * mapHeight;
      terrain = new byte[n];
      cells = new byte[n];
      vision = new short[n];
      queue = new int[n];
      from = new short[n];
      tileGrid = new Entity[mapWidth][mapHeight];
      int[] d = mapData;
      for (int p = 2; p < d.length; p += LENGTHS[d[p]]) {
         for (int y = d[p + 3]; d[p] == 5 && y < d[p + 3] + d[p + 5]; y++) {
            for (int x = d[p + 2]; x < d[p + 2] + d[p + 4]; x++) {
               terrain[x + y * mapWidth] = (byte) d[p + 1];
               cells[x + y * mapWidth] = TAKEN | SOLID;
            }
         }
      }
   }

   /** Places the map records of one kind (see the class comment). */
   private void placeRecords(int kind) {
      int[] d = mapData;
      for (int p = 2; p < d.length; p += LENGTHS[d[p]]) {
         if (d[p] != kind) {
            continue;
         }
         int team = d[p + 1];
         if (kind == 1) {
            if (team == NEUTRAL || team < IsoView.teamCount) {
               present[team] = true;
               sides[team] = d[p + 2];
               teamStock[team][0] = teamStock[team][1] = teamStock[team][2] = IsoView.cursor[1];
            }
         } else if (kind == 4) {
            TileSprite s = new TileSprite(d[p + 2], d[p + 3]);
            s.unitType = d[p + 1];
            s.resourceKind = Config.typeLimits[s.unitType][0];
            s.amount = Config.typeLimits[s.unitType][2];
            s.team = NEUTRAL;
            s.step(6144, 6144);
            insert(resourceNodes, s);
            cells[d[p + 2] + d[p + 3] * mapWidth] |= TAKEN | SOLID;
         } else if (present[team]) {
            if (kind == 2) {
               Building b = Building.create(d[p + 2], team);
               b.place(d[p + 3], d[p + 4], false, false);
               insert(buildings, b);
               if (b.unitType == 11) {
                  commandBuilding = b;
               }
            } else {
               MobileUnit u = spawnUnit(d[p + 2], team, d[p + 3], d[p + 4], true);
               if (u != null && team == 0 && u.unitType == 8) {
                  hero = u;
               }
            }
         }
      }
   }

   private static void insert(Object[] a, Object o) {
      int i = freeSlot(a);
      if (i >= 0) {
         a[i] = o;
      }
   }

   private static int freeSlot(Object[] a) {
      for (int i = 0; i < a.length; i++) {
         if (a[i] == null) {
            return i;
         }
      }
      return -1;
   }

   /** Drops the per-mission objects; the assets of the load steps stay. */
   static void unloadAssets() {
      clear(units);
      clear(buildings);
      clear(resourceNodes);
      clear(ais);
      selectedEntity = highlightedEntity = null;
      commandBuilding = null;
      hero = null;
      timer = null;
      mapData = null;
      terrain = null;
      cells = null;
      vision = null;
      queue = null;
      from = null;
      tileGrid = new Entity[0][0];
   }

   // ------------------------------------------------------------------ teams and economy

   /** The team's civilisation, chosen in the menus (IsoView.teamCivs). */
   static int civOf(int team) {
      return team < IsoView.teamCount && IsoView.teamCivs[team] >= 0 ? IsoView.teamCivs[team] : 0;
   }

   static int getSide(int team) {
      return sides[team];
   }

   /** The team's age, 0 or 1. */
   static int getTeamLevel(int team) {
      return teamLevel[team];
   }

   static int getTeamStyle(int team) {
      return team;
   }

   /** The computer player's cost profile: the difficulty. */
   static int teamCost(int team) {
      return Math.min(IsoView.difficulty, Config.costTable.length - 1);
   }

   static void addResource(int team, int res, int amount) {
      teamStock[team][res] += amount;
   }

   /** Pays a cost; the callers check canAfford first. */
   static void spendResource(int team, int[] cost) {
      for (int i = 0; i < 3; i++) {
         teamStock[team][i] -= cost[i];
      }
      if (team != 0 && ais[team] != null) {
         ais[team].addSpent(cost);
      }
   }

   static boolean canAfford(int team, int[] cost) {
      for (int i = 0; i < 3; i++) {
         if (teamStock[team][i] < cost[i]) {
            return false;
         }
      }
      return true;
   }

   /** The supply cap: 10 per town centre, 5 per house. */
   static int getSupplyCap(int team) {
      return supplyCap[team];
   }

   static void addSupplyCap(int team, int n) {
      supplyCap[team] += n;
   }

   static boolean canReserve(int team, int need, int cap) {
      return usedSupply[team] + need <= cap;
   }

   static void addUsedSupply(int team, int delta) {
      usedSupply[team] = Math.max(0, usedSupply[team] + delta);
   }

   /** A computer player may start the building of the next age while its slot is free. */
   static boolean canBuild(int team) {
      return occupied[team][0] == 0;
   }

   /** The resource an idle computer worker should gather: the one the team has least of. */
   static int scarcestResource(int team) {
      int best = 0;
      for (int r = 1; r < 3; r++) {
         if (teamStock[team][r] < teamStock[team][best]) {
            best = r;
         }
      }
      return best;
   }

   /** A computer team is busy while it gathers an army (TowerAi clears it when the army sets off). */
   static void setTeamBusy(boolean b, int team) {
      busy[team] = b;
   }

   /** The cost of a building, or null when the team may not place that type (yet). */
   static int[] getBuildCost(int team, int type) {
      int age = teamLevel[team];
      return BUILD_COSTS[type] == null || age < BUILD_AGES[type][0] || age > BUILD_AGES[type][1] ? null : BUILD_COSTS[type];
   }

   /** In bounds, explored, and no building, obstacle, resource or standing unit on the footprint. */
   static boolean canPlace(int type, int x, int y) {
      return fits(type, x, y, true);
   }

   private static boolean fits(int type, int x, int y, boolean player) {
      int[] o = getFootprint(type);
      for (int i = 0; i < o.length; i += 3) {
         int cx = x + o[i];
         int cy = y + o[i + 1];
         if (!inBounds(cx, cy, mapWidth, mapHeight) || (cells[cx + cy * mapWidth] & TAKEN) != 0
               || player && (cells[cx + cy * mapWidth] & SEEN) == 0) {
            return false;
         }
      }
      if (!player) {
         // computer players keep a free lane around their buildings
         int s = Config.buildingSizes[type];
         for (int cy = y - 1; cy <= y + s; cy++) {
            for (int cx = x - 1; cx <= x + s; cx++) {
               if (inBounds(cx, cy, mapWidth, mapHeight) && (cells[cx + cy * mapWidth] & SOLID) != 0) {
                  return false;
               }
            }
         }
      }
      return true;
   }

   /** Creates, places (paying) and registers a building; null when the team cannot pay or no slot is free. */
   static Building placeBuilding(int type, int team, int x, int y) {
      int[] cost = getBuildCost(team, type);
      int slot = freeSlot(buildings);
      if (cost == null || slot < 0 || !canAfford(team, cost)) {
         return null;
      }
      Building b = Building.create(type, team);
      b.place(x, y, true, true);
      buildings[slot] = b;
      return b;
   }

   /** Called when a type 8, 9 or 10 building is finished: the palace (the tracked type) raises its team's age. */
   void onBuildingReady(int team) {
      if (buildingStates[team][0] == 2) {
         nextAge(team);
      }
   }

   private static void nextAge(int team) {
      if (teamLevel[team] < Config.buildingSprites.length - 1) {
         teamLevel[team]++;
         if (ais[team] != null) {
            ais[team].setLevel(teamLevel[team]);
         }
         if (team == 0) {
            showMessage(GameEngine.getString(S_AGE));
            cursor.cancel();
         }
      }
   }

   /**
    * A finished upgrade order (index as Config.upgradeOrderIds says): 7 the gathering tech
    * (buildingStates slot 2), 8 the building tech (slot 1), else the unit type id whose level rises.
    */
   void finishUpgrade(int team, int building, int upgrade) {
      if (upgradesInProgress[team][building] > 0) {
         upgradesInProgress[team][building]--;
      }
      if (upgrade == 7 || upgrade == 8) {
         buildingStates[team][9 - upgrade] = 2;
      } else if (upgradeLevels[team][upgrade] < Config.hpBonus[0][upgrade].length - 1) {
         upgradeLevels[team][upgrade]++;
      }
      updateSoftKeys();
   }

   // ------------------------------------------------------------------ map state

   static void setTileFlag(int flag, int x, int y, boolean on) {
      if (cells != null && inBounds(x, y, mapWidth, mapHeight)) {
         if (on) {
            cells[x + y * mapWidth] |= FLAG_BITS[flag];
         } else {
            cells[x + y * mapWidth] &= ~FLAG_BITS[flag];
         }
      }
   }

   /** Outside the map every cell counts as taken and solid, never as explored. */
   static boolean hasFlag(int flag, int x, int y) {
      if (cells == null || !inBounds(x, y, mapWidth, mapHeight)) {
         return flag != 1;
      }
      return (cells[x + y * mapWidth] & FLAG_BITS[flag]) != 0;
   }

   /** Adds (or removes) one to the player's vision count of each cell within radius; adding explores. */
   static void setRangeMark(int x, int y, int radius, boolean on) {
      for (int cy = y - radius; cy <= y + radius; cy++) {
         for (int cx = x - radius; cx <= x + radius; cx++) {
            if ((cx - x) * (cx - x) + (cy - y) * (cy - y) <= radius * radius + radius) {
               adjustVisibility(cx, cy, on ? 1 : -1);
               if (on) {
                  setTileFlag(1, cx, cy, true);
               }
            }
         }
      }
   }

   static void adjustVisibility(int x, int y, int delta) {
      if (vision != null && inBounds(x, y, mapWidth, mapHeight)) {
         vision[x + y * mapWidth] += delta;
      }
   }

   static boolean isVisible(int x, int y) {
      return revealAll || vision != null && inBounds(x, y, mapWidth, mapHeight) && vision[x + y * mapWidth] > 0;
   }

   /** A lost building leaves its place explored. */
   static void markDestroyed(int x, int y) {
      setTileFlag(1, x, y, true);
   }

   /** A resource node is used up: its cell frees. */
   static void updateTile(int kind, int x, int y, boolean present) {
      setTileFlag(0, x, y, present);
      setTileFlag(2, x, y, present);
   }

   /** Footprint triples (dx, dy, icon) of a building type: a square of Config.buildingSizes cells. */
   static int[] getFootprint(int type) {
      if (footprints[type] == null) {
         int s = Config.buildingSizes[type];
         int[] o = new int[s * s * 3];
         for (int i = 0; i < s * s; i++) {
            o[i * 3] = i % s;
            o[i * 3 + 1] = i / s;
            o[i * 3 + 2] = 1;
         }
         footprints[type] = o;
      }
      return footprints[type];
   }

   // ------------------------------------------------------------------ geometry

   static int distance(int x1, int y1, int x2, int y2) {
      return Math.max(Math.abs(x1 - x2), Math.abs(y1 - y2));
   }

   /** Distance on the computer players' 10x10 grid, in TowerAi's argument order. */
   static int cellDistance(int rowA, int colA, int colB, int rowB) {
      return Math.max(Math.abs(colA - colB), Math.abs(rowA - rowB));
   }

   static boolean canAct(Entity a, Entity b, int range) {
      return a.distanceTo(b) <= range;
   }

   /**
    * Facing from one cell toward another as seen on screen: 0 up, 1 up-right, 2 right, 3 down-right,
    * 4 down, 5 down-left, 6 left, 7 up-left; 2 when there is no direction.
    */
   static int directionBetween(int c1, int r1, int c2, int r2) {
      if (c2 < 0 || r2 < 0 || c1 == c2 && r1 == r2) {
         return 2;
      }
      int vx = (c2 - c1 - (r2 - r1)) * 2;
      int vy = c2 - c1 + r2 - r1;
      int ax = Math.abs(vx);
      int ay = Math.abs(vy);
      if (ay * 5 < ax * 2) {
         return vx > 0 ? 2 : 6;
      }
      if (ax * 5 < ay * 2) {
         return vy > 0 ? 4 : 0;
      }
      return vx > 0 ? (vy > 0 ? 3 : 1) : (vy > 0 ? 5 : 7);
   }

   static boolean inBounds(int col, int row, int cols, int rows) {
      return col >= 0 && row >= 0 && col < cols && row < rows;
   }

   // ------------------------------------------------------------------ registry

   /** Creates a unit on a cell; charge reserves its supply (Building.tryOrder reserved it already). */
   static MobileUnit spawnUnit(int kind, int team, int x, int y, boolean charge) {
      if (freeSlot(units) < 0) {
         return null;
      }
      MobileUnit u = MobileUnit.create(kind, team);
      if (u == null) {
         return null;
      }
      u.moveTo(x, y);
      insert(units, u);
      if (charge) {
         addUsedSupply(team, Config.stats[civOf(team)][kind][8]);
      }
      return u;
   }

   static void removeEntity(Entity e) {
      if (e.type == 1) {
         remove(units, e);
      } else if (e.type == 2) {
         remove(buildings, e);
         for (int x = e.col; x <= e.col + 1 && x < mapWidth; x++) {
            for (int y = e.row; y <= e.row + 1 && y < mapHeight; y++) {
               if (tileGrid[x][y] == e) {
                  tileGrid[x][y] = null;
               }
            }
         }
         if (e == commandBuilding) {
            commandBuilding = null;
         }
      } else {
         remove(resourceNodes, e);
      }
      if (e == highlightedEntity) {
         highlightedEntity = null;
      }
      if (e == selectedEntity) {
         selectedEntity = null;
      }
      if (e.type != 2) {
         cursor.onEntityRemoved();
      }
   }

   private static void remove(Object[] a, Object o) {
      for (int i = 0; i < a.length; i++) {
         if (a[i] == o) {
            a[i] = null;
         }
      }
   }

   /** A living unit on the cell, else the building covering it, else the resource on it. */
   static Entity entityAt(int x, int y) {
      for (int i = 0; i < units.length; i++) {
         MobileUnit u = units[i];
         if (u != null && u.col == x && u.row == y && u.isAlive()) {
            return u;
         }
      }
      for (int i = 0; i < buildings.length; i++) {
         Building b = buildings[i];
         if (b != null && x >= b.col && y >= b.row && x <= b.extent[0] && y <= b.extent[1]) {
            return b;
         }
      }
      TileSprite t = tileAt(x, y);
      return t != null && t.isTile() ? t : null;
   }

   static TileSprite tileAt(int x, int y) {
      for (int i = 0; i < resourceNodes.length; i++) {
         TileSprite t = resourceNodes[i];
         if (t != null && t.col == x && t.row == y) {
            return t;
         }
      }
      return null;
   }

   /** The first living unit (kind 1) or building (kind 2) of the type (-1 any) and team. */
   static Entity findUnit(int kind, int type, int team) {
      Entity[] a = kind == 2 ? buildings : units;
      for (int i = 0; i < a.length; i++) {
         Entity e = a[i];
         if (e != null && e.team == team && (type < 0 || e.unitType == type) && e.isAlive()) {
            return e;
         }
      }
      return null;
   }

   // ------------------------------------------------------------------ path search

   boolean isPassable(int x, int y) {
      return !hasFlag(2, x, y);
   }

   /** A standing unit (or anything else) takes the cell. */
   boolean isBlocked(int x, int y) {
      return hasFlag(0, x, y);
   }

   /** Resource information is gathered afresh on each computer player turn. */
   void refresh() {
   }

   /** The cell next to b's footprint nearest to u (free: no standing unit but u), or {-1, -1}. */
   int[] findPath(MobileUnit u, Building b, boolean free) {
      int[] best = {-1, -1};
      int bestDistance = Integer.MAX_VALUE;
      int x0 = b.col - 1;
      int y0 = b.row - 1;
      int x1 = b.extent[0] + 1;
      int y1 = b.extent[1] + 1;
      for (int y = y0; y <= y1; y++) {
         for (int x = x0; x <= x1; x++) {
            if ((x == x0 || x == x1 || y == y0 || y == y1) && !hasFlag(2, x, y)
                  && (!free || !hasFlag(0, x, y) || x == u.lastTile[0] && y == u.lastTile[1])) {
               int d = (x - u.col) * (x - u.col) + (y - u.row) * (y - u.row);
               if (d < bestDistance) {
                  bestDistance = d;
                  best[0] = x;
                  best[1] = y;
               }
            }
         }
      }
      return best;
   }

   /**
    * The nearest cell around (x, y) that fits the mode, looking at about budget cells, or null.
    * Mode 0: walkable; 1: walkable and free of standing units; 2: a resource of one of the kinds
    * (null: any).
    */
   int[] findPath(int x, int y, int mode, int ref, int budget, int[] kinds) {
      int seen = 0;
      for (int r = 0; seen < budget && r <= mapWidth + mapHeight; r++) {
         int[] best = null;
         int bestDistance = Integer.MAX_VALUE;
         for (int cy = y - r; cy <= y + r; cy++) {
            for (int cx = x - r; cx <= x + r; cx++) {
               if (distance(x, y, cx, cy) != r || !inBounds(cx, cy, mapWidth, mapHeight)) {
                  continue;
               }
               seen++;
               int d = (cx - x) * (cx - x) + (cy - y) * (cy - y);
               if (d < bestDistance && matches(mode, cx, cy, kinds)) {
                  bestDistance = d;
                  best = new int[]{cx, cy};
               }
            }
         }
         if (best != null) {
            return best;
         }
      }
      return null;
   }

   private static boolean matches(int mode, int x, int y, int[] kinds) {
      if (mode == 2) {
         TileSprite t = tileAt(x, y);
         if (t == null || t.amount <= 0 || t.resourceKind < 0) {
            return false;
         }
         if (kinds == null) {
            return true;
         }
         for (int i = 0; i < kinds.length; i++) {
            if (kinds[i] == t.resourceKind) {
               return true;
            }
         }
         return false;
      }
      return !hasFlag(2, x, y) && (mode == 0 || !hasFlag(0, x, y));
   }

   /**
    * A walkable route as flat cell pairs after the start, its last pair the goal; a breadth-first
    * search over the 8 neighbours (no corner cutting) that walks around buildings, obstacles and
    * resources. An unreachable goal gives the route to the reachable cell nearest to it.
    */
   int[] findRoute(int c1, int r1, int c2, int r2, int limit) {
      int w = mapWidth;
      if (!inBounds(c1, r1, w, mapHeight)) {
         return null;
      }
      for (int i = 0; i < from.length; i++) {
         from[i] = 0;
      }
      int start = c1 + r1 * w;
      int best = start;
      int bestDistance = distance(c1, r1, c2, r2) * 1000 + (c1 - c2) * (c1 - c2) + (r1 - r2) * (r1 - r2);
      int head = 0;
      int tail = 0;
      queue[tail++] = start;
      from[start] = (short) (start + 1);
      while (head < tail && bestDistance > 0) {
         int cell = queue[head++];
         int cx = cell % w;
         int cy = cell / w;
         for (int k = 0; k < 8; k++) {
            int dx = k < 4 ? (k == 0 ? 1 : k == 1 ? -1 : 0) : (k & 1) * 2 - 1;
            int dy = k < 4 ? (k == 2 ? 1 : k == 3 ? -1 : 0) : (k & 2) - 1;
            int nx = cx + dx;
            int ny = cy + dy;
            if (hasFlag(2, nx, ny) || dx != 0 && dy != 0 && (hasFlag(2, nx, cy) || hasFlag(2, cx, ny))) {
               continue;
            }
            int next = nx + ny * w;
            if (from[next] != 0) {
               continue;
            }
            from[next] = (short) (cell + 1);
            queue[tail++] = next;
            int d = distance(nx, ny, c2, r2) * 1000 + (nx - c2) * (nx - c2) + (ny - r2) * (ny - r2);
            if (d < bestDistance) {
               bestDistance = d;
               best = next;
            }
         }
      }
      if (best == start) {
         return new int[]{c1, r1};
      }
      int n = 0;
      for (int c = best; c != start; c = from[c] - 1) {
         n++;
      }
      int[] route = new int[n * 2];
      for (int c = best; c != start; c = from[c] - 1) {
         route[--n * 2] = c % w;
         route[n * 2 + 1] = c / w;
      }
      return route;
   }

   // ------------------------------------------------------------------ the tick

   /** One frame of the mission; returns the next FlowController state (0 stays). */
   int update(int ms) {
      int r = cursor.update(ms);
      if (r != 0) {
         return r;
      }
      tick = ms;
      missionTime += ms;
      Entity.tickTimers(ms);
      Building.tickTimers(ms);
      for (int i = 0; i < TileSprite.sprites.length; i++) {
         TileSprite.sprites[i].advance(ms);
      }
      for (int i = 0; i < units.length; i++) {
         if (units[i] != null) {
            units[i].update(ms);
         }
      }
      for (int i = 0; i < buildings.length; i++) {
         if (buildings[i] != null) {
            buildings[i].update(ms);
         }
      }
      for (int t = 1; t < NEUTRAL; t++) {
         if (ais[t] != null && ais[t].delay > 0) {
            ais[t].delay--;
         }
      }
      aiClock += ms;
      if (aiClock >= AI_MS) {
         aiClock = 0;
         for (int t = 1; t < NEUTRAL; t++) {
            think(t);
         }
      }
      if (messageTime > 0) {
         messageTime -= ms;
      }
      if (markerTime > 0) {
         markerTime -= ms;
      }
      if (timer != null) {
         timer.addTime(-ms);
      }
      for (int t = 0; t < NEUTRAL; t++) {
         if (present[t]) {
            checkDefeat(t);
         }
      }
      return endCheck();
   }

   /** Before the pause menu: leave a placement or rally mode. */
   void cancelCursorMode() {
      cursor.cancel();
   }

   private static int endCheck() {
      if (beaten[0] || IsoView.mode == 4 && hero != null && !hero.isAlive() || timer != null && timer.time <= 0) {
         return 103;
      }
      return holdTime < HOLD_MS && (enemiesLeft() || dying()) ? 0 : win();
   }

   /** A unit or building still falls (a campaign general only faints): the report waits for it. */
   private static boolean dying() {
      for (int i = 0; i < units.length + buildings.length; i++) {
         Entity e = i < units.length ? units[i] : buildings[i - units.length];
         if (e != null && !e.isAlive() && !e.isCampaignGeneral()) {
            return true;
         }
      }
      return false;
   }

   private static boolean enemiesLeft() {
      for (int t = 1; t < NEUTRAL; t++) {
         if (present[t] && !beaten[t] && sides[t] != sides[0]) {
            return true;
         }
      }
      return false;
   }

   /** Victory: a campaign level unlocks the next one, and the progress is saved. */
   private static int win() {
      if (IsoView.mode == 0) {
         int next = IsoView.index + 1;
         if (next < Config.levelDefs.length && FlowController.unlockedLevel < next) {
            FlowController.unlockedLevel = next;
            unlocked = GameEngine.getString(Config.levelDefs[next][1]);
         }
         GameEngine.saveState();
      }
      return 104;
   }

   /** A team is beaten when no town centre or house (types 0, 1) stands and no unit lives. */
   static void checkDefeat(int team) {
      if (beaten[team] || team == NEUTRAL) {
         return;
      }
      for (int i = 0; i < buildings.length; i++) {
         Building b = buildings[i];
         if (b != null && b.team == team && b.unitType <= 1 && b.isAlive()) {
            return;
         }
      }
      if (teamCounts[team] <= 0) {
         beaten[team] = true;
         if (ais[team] != null) {
            ais[team].active = false;
         }
      }
   }

   /**
    * The special building (type 11): the side alone near it for 5 s takes it; the player wins by
    * holding it for HOLD_MS.
    */
   static void updateSpecialBuilding(Building b) {
      int near = -1;
      boolean contested = false;
      for (int i = 0; i < units.length; i++) {
         MobileUnit u = units[i];
         if (u != null && u.isAlive() && u.distanceTo(b) <= 2) {
            if (near >= 0 && sides[units[near].team] != sides[u.team]) {
               contested = true;
            }
            near = i;
         }
      }
      if (near >= 0 && !contested && sides[units[near].team] != sides[b.team]) {
         captureTime += tick;
         if (captureTime >= CAPTURE_MS) {
            b.team = units[near].team;
            captureTime = 0;
            holdTime = 0;
            showMessageAt(GameEngine.replaceAll(GameEngine.getString(sides[b.team] == sides[0] ? S_CAPTURED : S_LOST), "%0s", b.getName()), b.col, b.row);
         }
      } else {
         captureTime = 0;
      }
      if (sides[b.team] == sides[0]) {
         holdTime += tick;
      }
   }

   // ------------------------------------------------------------------ computer players

   /** One turn of a computer player: feed TowerAi, let it decide, and carry out its wishes. */
   private void think(int t) {
      TowerAi ai = ais[t];
      if (ai == null || !ai.active || ai.delay > 0) {
         return;
      }
      for (int i = 0; i < ai.heat.length; i++) {
         ai.heat[i] = 0;
         ai.heatSources[i][0] = ai.heatSources[i][1] = ai.heatSources[i][2] = 0;
      }
      for (int i = 0; i < units.length + buildings.length; i++) {
         Entity e = i < units.length ? units[i] : buildings[i - units.length];
         if (e != null && e.isAlive() && sides[e.team] != sides[t] && !(e.type == 2 && e.unitType == 11)
               && ai.heat[e.row / 10 * ai.cols + e.col / 10] < 120) {
            ai.markTarget(e, e.type == 1);
         }
      }
      for (int i = 0; i < resourceNodes.length; i++) {
         TileSprite s = resourceNodes[i];
         if (s != null && s.amount > 0 && s.resourceKind >= 0) {
            byte[] cell = ai.heatSources[s.row / 10 * ai.cols + s.col / 10];
            if (cell[s.resourceKind] < 127) {
               cell[s.resourceKind]++;
            }
         }
      }
      ai.counts[0] = ai.counts[1] = ai.counts[2] = 0;
      for (int i = 0; i < units.length; i++) {
         MobileUnit u = units[i];
         if (u != null && u.team == t && u.unitType == 0 && u.gatherKind >= 0 && u.gatherKind < 3) {
            ai.counts[u.gatherKind]++;
         }
      }
      ai.update();
      ai.buildUnit();
      // the next age once the team is large and no army is being gathered
      if (teamCounts[t] >= 8 && !busy[t]) {
         ai.spawnIfNeeded(1);
      }
      buildGoal(t, ai);
      trainDefender(t, ai);
   }

   /** The first goal the team can pay for: that building placed near the team's start. */
   private static void buildGoal(int t, TowerAi ai) {
      for (int i = 0; i < ai.goals.length; i += 2) {
         int type = ai.goals[i];
         int[] cost = getBuildCost(t, type);
         if (cost != null && type != 1 && findUnit(2, type, t) != null) {
            cost = null;
         }
         if (cost == null || canAfford(t, cost)) {
            ai.goals = dropPair(ai.goals, i);
            if (cost != null) {
               // rings of growing radius around the start cell
               for (int r = 2; r < 14; r++) {
                  for (int k = 0; k < 8 * r; k++) {
                     int x = ai.stepX + (k < 2 * r ? k - r : k < 4 * r ? r : k < 6 * r ? 5 * r - k : -r);
                     int y = ai.stepY + (k < 2 * r ? -r : k < 4 * r ? k - 3 * r : k < 6 * r ? r : 7 * r - k);
                     if (fits(type, x, y, false)) {
                        placeBuilding(type, t, x, y);
                        if (type == 1) {
                           ai.pendingHouses++;
                        }
                        return;
                     }
                  }
               }
            }
            return;
         }
      }
   }

   /** The first defend that can start: the unit ordered in the building that trains it, paying. */
   private static void trainDefender(int t, TowerAi ai) {
      for (int i = 0; i < ai.defends.length; i += 2) {
         int type = ai.defends[i];
         int order = -1;
         for (int o = 0; o < Config.orderInfo.length; o++) {
            if (Config.orderInfo[o][1] == 1 && Config.orderInfo[o][4] == type) {
               order = o;
            }
         }
         int bt = order < 0 ? 0 : Config.orderInfo[order][0];
         if (order < 0 || getBuildCost(t, bt) == null && findUnit(2, bt, t) == null) {
            ai.defends = dropPair(ai.defends, i);
            return;
         }
         Building b = ai.getBuilding(bt);
         if (b != null && !canReserve(t, Config.stats[civOf(t)][type][8], getSupplyCap(t))) {
            if (ai.pendingHouses == 0) {
               ai.addGoal(1, true);
            }
            return;
         }
         if (b != null && canAfford(t, Config.orderCosts[order]) && b.tryOrder(order)) {
            ai.defends = dropPair(ai.defends, i);
            busy[t] |= type != 0;
            return;
         }
      }
   }

   private static int[] dropPair(int[] a, int i) {
      int[] r = new int[a.length - 2];
      System.arraycopy(a, 0, r, 0, i);
      System.arraycopy(a, i + 2, r, i, r.length - i);
      return r;
   }

   // ------------------------------------------------------------------ objectives, stats, cheats

   /** Objective status: 0 open, 1 done, -1 past the end of the list. */
   static int objectiveStatus(int entry) {
      if (entry >= objectiveCount) {
         return -1;
      }
      switch (objectives[entry]) {
      case OBJ_BEAT:
         return enemiesLeft() ? 0 : 1;
      case OBJ_HOLD:
         return commandBuilding != null && sides[commandBuilding.team] == sides[0] ? 1 : 0;
      default:
         return 0;
      }
   }

   /** Objective text. */
   static String objectiveText(int entry) {
      int kind = objectives[entry];
      String s = GameEngine.getString(S_OBJECTIVE + kind);
      switch (kind) {
      case OBJ_HOLD:
         return GameEngine.formatArgs(s, new String[]{commandBuilding != null ? commandBuilding.getName() : "", clock(HOLD_MS)});
      case OBJ_HERO:
         return GameEngine.replaceAll(s, "%0s", hero.getName());
      case OBJ_TIME:
         return GameEngine.replaceAll(s, "%0s", clock(timeLimit * 1000));
      default:
         return s;
      }
   }

   /** The mission report of state 55. */
   static String reportText() {
      int[] values = {playerCount, lostCount, enemyLostCount, buildingsCompleted, buildingsLost, enemyBuildingsDestroyed};
      StringBuffer b = new StringBuffer();
      for (int i = 0; i < values.length; i++) {
         b.append(GameEngine.replaceAll(GameEngine.getString(S_STATS + i), "%0s", String.valueOf(values[i]))).append('\n');
      }
      b.append(GameEngine.replaceAll(GameEngine.getString(S_STATS + 6), "%0s", clock(missionTime)));
      if (unlocked != null) {
         b.append("\n\n").append(GameEngine.replaceAll(GameEngine.getString(S_UNLOCKED), "%0s", unlocked));
      }
      return b.toString();
   }

   private static String clock(int ms) {
      int s = ms / 1000;
      return s / 60 + (s % 60 < 10 ? ":0" : ":") + s % 60;
   }

   /**
    * Cheat menu 58 (its last item, unlock all missions, is FlowController's): 0 +1000 of each
    * resource, 1 reveal the map, 2 win, 3 lose, 4 next age, 5 heal my units, 6 finish all building
    * work (construction and the running orders), 7 destroy all enemy units. Returns the next state.
    */
   int resolveOption(int selected) {
      switch (selected) {
      case 0:
         for (int r = 0; r < 3; r++) {
            addResource(0, r, 1000);
         }
         break;
      case 1:
         revealAll = true;
         for (int i = 0; i < cells.length; i++) {
            cells[i] |= SEEN;
         }
         break;
      case 2:
         return win();
      case 3:
         return 103;
      case 4:
         nextAge(0);
         break;
      case 5:
         for (int i = 0; i < units.length; i++) {
            if (units[i] != null && units[i].team == 0 && units[i].isAlive()) {
               units[i].hp = units[i].getMaxHp();
            }
         }
         break;
      case 6:
         for (int i = 0; i < buildings.length; i++) {
            Building b = buildings[i];
            while (b != null && b.team == 0 && b.state == 0) {
               b.update(0);
            }
            if (b != null && b.team == 0 && b.state == 2) {
               b.progress = b.maxProgress;
            }
         }
         break;
      case 7:
         for (int i = 0; i < units.length; i++) {
            MobileUnit u = units[i];
            if (u != null && u.isAlive() && sides[u.team] != sides[0]) {
               u.takeDamage(null, u.hp);
            }
         }
         break;
      default:
         break;
      }
      return 102;
   }

   // ------------------------------------------------------------------ drawing

   /** The map around the cursor, its fog, the entities in sortKey order, the cursor and the HUD. */
   static void paint(Graphics g) {
      if (cells == null) {
         return;
      }
      int sw = GameEngine.screenWidth;
      int sh = GameEngine.screenHeight;
      int sx = tileStepX;
      int sy = tileStepY;
      int camX = sw / 2 - (cursor.x - cursor.y) * sx;
      int camY = sh / 2 - (cursor.x + cursor.y) * sy - sy;
      // IsoView's images: grass, fog (explored but out of sight) and the outline of a marked cell
      boolean fit = IsoView.firstImage != null && IsoView.firstImage.getImageWidth() == 2 * sx;
      for (int y = 0; y < mapHeight; y++) {
         for (int x = 0; x < mapWidth; x++) {
            int px = (x - y) * sx + camX;
            int py = (x + y) * sy + camY;
            int i = x + y * mapWidth;
            if (px + sx < 0 || px - sx > sw || py + 2 * sy < 0 || py > sh || (cells[i] & SEEN) == 0 && !revealAll) {
               continue;
            }
            int t = terrain[i];
            boolean lit = isVisible(x, y);
            if (fit && (!lit || t == 0)) {
               (lit ? IsoView.firstImage : IsoView.secondImage).draw(g, px - sx, py);
            } else {
               g.setColor(lit ? TERRAIN_COLORS[t] : FOG_COLORS[t]);
               g.fillTriangle(px, py, px + sx, py + sy, px - sx, py + sy);
               g.fillTriangle(px - sx, py + sy, px + sx, py + sy, px, py + 2 * sy);
            }
         }
      }
      if (markerTime > 0 && fit) {
         IsoView.thirdImage.draw(g, (marker.col - marker.row - 1) * sx + camX, (marker.col + marker.row) * sy + camY);
      }
      int n = 0;
      for (int i = 0; i < drawList.length - 1; i++) {
         Entity e = i < units.length ? units[i] : i < units.length + buildings.length ? buildings[i - units.length]
               : resourceNodes[i - units.length - buildings.length];
         if (e != null && (e.type == 1 || e.team == 0 || hasFlag(1, e.col, e.row) || revealAll)
               && Math.abs(e.screenPos[0] + camX - sw / 2) < sw / 2 + 64 && Math.abs(e.screenPos[1] + camY - sh / 2) < sh / 2 + 64) {
            drawList[n++] = e;
         }
      }
      if (markerTime > 0) {
         drawList[n++] = marker;
      }
      for (int i = 1; i < n; i++) {
         Entity e = drawList[i];
         int j = i;
         for (; j > 0 && drawList[j - 1].sortKey > e.sortKey; j--) {
            drawList[j] = drawList[j - 1];
         }
         drawList[j] = e;
      }
      g.translate(camX, camY);
      for (int i = 0; i < n; i++) {
         Entity e = drawList[i];
         if (e.type == 1) {
            ((MobileUnit) e).render(g);
         } else if (e.type == 2) {
            e.draw(g);
         } else if (e.type == 3) {
            ((TileSprite) e).paintTile(g);
         } else {
            ((FacingSprite) e).render(g);
         }
         drawList[i] = null;
      }
      g.translate(-camX, -camY);
      cursor.paint(g, camX, camY);
      drawHud(g, sw, sh);
   }

   /** Stock of the three resources, supply used/cap, the timer, the hold count and the message. */
   private static void drawHud(Graphics g, int sw, int sh) {
      ImageBank f = FlowController.imageBank;
      int fh = f.getHeight();
      g.setColor(0);
      g.fillRect(0, 0, sw, fh + 2);
      int x = 2;
      for (int r = 0; r < 3; r++) {
         g.setColor(RESOURCE_COLORS[r]);
         g.fillRect(x, (fh - 4) / 2, 6, 6);
         String s = String.valueOf(teamStock[0][r]);
         f.drawStringAt(g, s, x + 8, 1, 20);
         x += 14 + f.stringWidth(s);
      }
      f.drawStringAt(g, usedSupply[0] + "/" + supplyCap[0], sw - 2, 1, 24);
      if (timer != null) {
         timer.paint(g);
      }
      if (commandBuilding != null && holdTime > 0) {
         f.drawStringAt(g, commandBuilding.getName() + " " + clock(HOLD_MS - holdTime), sw - 2, fh + 4, 24);
      }
      if (messageTime > 0 && message != null) {
         int w = f.stringWidth(message) + 6;
         int y = sh - 2 * fh - 8;
         g.setColor(0);
         g.fillRect((sw - w) / 2, y - 1, w, fh + 2);
         f.drawStringAt(g, message, sw / 2, y, 17);
      }
   }

   // ------------------------------------------------------------------ feedback

   void clearSelection() {
      cursor.clearSelection();
   }

   void onEntityRemoved() {
      cursor.onEntityRemoved();
   }

   static void updateSoftKeys() {
      if (cursor != null) {
         cursor.updateSoftKeys();
      }
   }

   static void showMessage(String text) {
      message = text;
      messageTime = 3000;
   }

   /** A message about a place on the map, which a marker shows for a while. */
   static void showMessageAt(String text, int x, int y) {
      showMessage(text);
      if (marker != null) {
         marker.setCellPos(x, y);
         marker.step(6144, 6144);
         marker.setState(0);
         markerTime = 3000;
      }
   }

   static void showNotice(int id) {
      showMessage(GameEngine.getString(id));
   }

   /** Sound id 0 stands for no sound. */
   static void playSound(int id, boolean ui) {
      if (id != 0) {
         GameEngine.playSound(id, false);
      }
   }
}
