/*
 * Constant tables of the game. Dimensions: 2 civilisations (civ 0 Chinese, civ 1 Japanese; a unit's
 * level and MissionScreen.civOf), 2 ages (a building's level, MissionScreen.getTeamLevel),
 * 9 unit types (ut), 7 type ids (tid = typeIds[ut]: 0 villager, 1 infantry, 2 archers, 3 is never a
 * unit tid because Building.getKind() returns 3, 4 cavalry, 5 siege, 6 hero), 3 upgrade levels,
 * 8 facings, building types 0..10 plus the special type 11, 3 resources (0 food, 1 wood, 2 gold).
 * Unit types: 0 villager (attack 0, so it gathers), 1 spearman, 2 swordsman, 3 archer, 4 cavalry,
 * 5 horse archer, 6 the civ's unique unit, 7 catapult, 8 the general (hero; never trained).
 * Building types: 0 town centre (+10 supply), 1 house (+5 supply), 2 barracks, 3 archery range,
 * 4 stable, 5 siege workshop, 6 watch tower, 7 market (pays food), 8 palace (builds the next age),
 * 9 blacksmith (unit upgrades), 10 temple (economy upgrades), 11 shrine (special).
 * Times are in ticks (one MissionScreen tick), speeds in 8.8 fixed point px per tick (a cell is 48 px).
 */
public interface Config {
   /** [civ][row][10]: 0 hp, 1 attack, 2 speed, 3 attack delay, 4 range (cells, >1 ranged), 5 sight,
    *  6 and 7 unused, 8 supply, 9 batch per queue pair. Rows = ut; the general's hp and attack use
    *  row 8 + IsoView.mode (8..12). Buildings read [age][ut][8..9]: equal in both rows. */
   int[][][] stats = {
      {  {100, 0, 384, 40, 1, 4, 0, 0, 1, 5}, {160, 10, 384, 45, 1, 4, 0, 0, 1, 5},
         {200, 14, 384, 50, 1, 4, 0, 0, 1, 5}, {120, 9, 384, 60, 4, 5, 0, 0, 1, 5},
         {260, 14, 640, 50, 1, 5, 0, 0, 2, 5}, {200, 10, 576, 60, 4, 6, 0, 0, 2, 5},
         {160, 8, 384, 30, 4, 5, 0, 0, 2, 5}, {180, 40, 256, 120, 5, 6, 0, 0, 3, 5},
         {600, 25, 448, 45, 1, 5, 0, 0, 0, 1}, {500, 22, 448, 45, 1, 5, 0, 0, 0, 1},
         {500, 22, 448, 45, 1, 5, 0, 0, 0, 1}, {500, 22, 448, 45, 1, 5, 0, 0, 0, 1},
         {800, 25, 448, 45, 1, 5, 0, 0, 0, 1}},
      {  {100, 0, 384, 40, 1, 4, 0, 0, 1, 5}, {160, 10, 384, 45, 1, 4, 0, 0, 1, 5},
         {200, 14, 384, 50, 1, 4, 0, 0, 1, 5}, {120, 9, 384, 60, 4, 5, 0, 0, 1, 5},
         {260, 14, 640, 50, 1, 5, 0, 0, 2, 5}, {200, 10, 576, 60, 4, 6, 0, 0, 2, 5},
         {260, 20, 448, 45, 1, 4, 0, 0, 2, 5}, {180, 40, 256, 120, 5, 6, 0, 0, 3, 5},
         {600, 25, 448, 45, 1, 5, 0, 0, 0, 1}, {500, 22, 448, 45, 1, 5, 0, 0, 0, 1},
         {500, 22, 448, 45, 1, 5, 0, 0, 0, 1}, {500, 22, 448, 45, 1, 5, 0, 0, 0, 1},
         {800, 25, 448, 45, 1, 5, 0, 0, 0, 1}}};
   /** [ut] type id tid (animation set, upgrade category, the kind counterBonus sees). */
   int[] typeIds = {0, 1, 1, 2, 4, 4, 1, 5, 6};
   /** [civ][ut] unit sprite sheet (GameData anim 40 + civ * 10 + ut); -1 = not available. */
   int[][] unitAnims = {{40, 41, 42, 43, 44, 45, 46, 47, 48}, {50, 51, 52, 53, 54, 55, 56, 57, 58}};
   /** Facing rows shared by the frame tables: {sequence, transform}; facings 0..7 go clockwise from
    *  screen-up (0 up, 2 right, 4 down, 6 left); 5..7 point left and are mirrored (transform 2). */
   int[][] IDLE_FACINGS = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 2}, {0, 2}, {0, 2}};
   int[][] WALK_FACINGS = {{1, 0}, {1, 0}, {1, 0}, {1, 0}, {1, 0}, {1, 2}, {1, 2}, {1, 2}};
   int[][] ATTACK_FACINGS = {{2, 0}, {2, 0}, {2, 0}, {2, 0}, {2, 0}, {2, 2}, {2, 2}, {2, 2}};
   /** [tid][facing] = {sequence, transform}: idle (seq 0), walk (seq 1), attack (seq 2); dying is seq 3. */
   int[][][] idleFrames = {IDLE_FACINGS, IDLE_FACINGS, IDLE_FACINGS, IDLE_FACINGS, IDLE_FACINGS, IDLE_FACINGS, IDLE_FACINGS};
   int[][][] walkFrames = {WALK_FACINGS, WALK_FACINGS, WALK_FACINGS, WALK_FACINGS, WALK_FACINGS, WALK_FACINGS, WALK_FACINGS};
   int[][][] attackFrames = {ATTACK_FACINGS, ATTACK_FACINGS, ATTACK_FACINGS, ATTACK_FACINGS, ATTACK_FACINGS, ATTACK_FACINGS, ATTACK_FACINGS};
   /** [civ][tid][upgrade level 0..2] hp bonus %. Upgrade levels stop at 2 (MissionScreen.upgradeLevels). */
   int[][][] hpBonus = {
      {{0, 15, 30}, {0, 15, 30}, {0, 15, 30}, {0, 0, 0}, {0, 15, 30}, {0, 15, 30}, {0, 15, 30}},
      {{0, 15, 30}, {0, 15, 30}, {0, 15, 30}, {0, 0, 0}, {0, 15, 30}, {0, 15, 30}, {0, 15, 30}}};
   /** [civ][tid][upgrade level 0..2] attack bonus %. */
   int[][][] attackBonus = {
      {{0, 20, 40}, {0, 20, 40}, {0, 20, 40}, {0, 0, 0}, {0, 20, 40}, {0, 20, 40}, {0, 20, 40}},
      {{0, 20, 40}, {0, 20, 40}, {0, 20, 40}, {0, 0, 0}, {0, 20, 40}, {0, 20, 40}, {0, 20, 40}}};
   /** [civ][ut][target kind] extra damage % (kind = target tid; 3 = a building). Spears beat
    *  cavalry, cavalry beats archers, archers beat infantry, catapults beat buildings. */
   int[][][] counterBonus = {
      {{0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 100, 0, 0}, {0, 25, 0, 20, 0, 0, 0}, {0, 25, 0, 0, 0, 0, 0},
       {0, 0, 50, 0, 0, 25, 0}, {0, 25, 0, 0, 0, 0, 0}, {0, 25, 25, 0, 0, 0, 0}, {0, 0, 0, 200, 0, 50, 0},
       {0, 20, 20, 20, 20, 20, 0}},
      {{0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 100, 0, 0}, {0, 25, 0, 20, 0, 0, 0}, {0, 25, 0, 0, 0, 0, 0},
       {0, 0, 50, 0, 0, 25, 0}, {0, 25, 0, 0, 0, 0, 0}, {0, 50, 0, 0, 25, 0, 0}, {0, 0, 0, 200, 0, 50, 0},
       {0, 20, 20, 20, 20, 20, 0}}};
   /** [civ][resource] extra yield per gathering trip once buildingStates[team][2] == 2 (temple upgrade). */
   int[][] extraYield = {{2, 1, 1}, {1, 2, 1}};
   /** [ut][civ] food price of a unit. */
   int[][] prices = {{50, 50}, {35, 35}, {50, 50}, {25, 25}, {80, 80}, {60, 60}, {80, 80}, {0, 0}, {0, 0}};
   /** [civ][ut] unit name string ids. */
   int[][] nameKeys = {
      {570360592, 570360593, 570360594, 570360595, 570360596, 570360597, 570360598, 570360599, 570360600},
      {570360592, 570360593, 570360594, 570360595, 570360596, 570360597, 570360614, 570360599, 570360616}};
   /** [campaign level][civ] the general's name in that level; 0 = the default 570360144. */
   int[][] altNameKeys = {{570360582, 0}, {0, 0}, {570360583, 0}};
   /** [civ][ut][k] attack sound ids (one is picked at random); empty = silent. */
   int[][][] attackSounds = {
      {{}, {184550144}, {184550144}, {184550145}, {184550144}, {184550145}, {184550145}, {184550146}, {184550144}},
      {{}, {184550144}, {184550144}, {184550145}, {184550144}, {184550145}, {184550144}, {184550146}, {184550144}}};

   /** [bt 0..11] footprint side in cells. */
   int[] buildingSizes = {3, 2, 2, 2, 2, 2, 1, 2, 3, 2, 2, 2};
   /** [age][bt 0..10] = {max hp, damage, attack delay (type 7: payout interval), range = reveal radius}.
    *  Max hp is the same in both ages: Building.getMaxHp reads the team's current age, and a finished
    *  building keeps its displayHp. */
   int[][][] buildingStats = {
      {{2400, 6, 40, 5}, {600, 0, 30, 2}, {1200, 0, 30, 3}, {1200, 0, 30, 3}, {1200, 0, 30, 3}, {1200, 0, 30, 3},
       {1000, 12, 40, 6}, {1000, 0, 250, 3}, {3000, 10, 40, 6}, {1200, 0, 30, 3}, {1200, 0, 30, 3}},
      {{2400, 8, 40, 6}, {600, 0, 30, 2}, {1200, 0, 30, 3}, {1200, 0, 30, 3}, {1200, 0, 30, 3}, {1200, 0, 30, 3},
       {1000, 16, 40, 7}, {1000, 0, 200, 3}, {3000, 12, 40, 6}, {1200, 0, 30, 3}, {1200, 0, 30, 3}}};
   /** The shrine (type 11): {max hp, damage, attack delay, reveal radius}. */
   int[] specialBuildingStats = {1500, 0, 30, 4};
   /** [age][bt 0..11] = {sprite sheet, style count}; style = MissionScreen.getTeamStyle (0 blue, 1 red,
    *  2 green); the shrine is sheet 72 with one style. */
   int[][][] buildingSprites = {
      {{60, 3}, {61, 3}, {62, 3}, {63, 3}, {64, 3}, {65, 3}, {66, 3}, {67, 3}, {68, 3}, {69, 3}, {70, 3}, {72, 1}},
      {{60, 3}, {61, 3}, {62, 3}, {63, 3}, {64, 3}, {65, 3}, {66, 3}, {67, 3}, {68, 3}, {69, 3}, {70, 3}, {72, 1}}};
   /** [age][bt 0..11] = {x, y} of the flag (anim 21) from the building's paint point, on its roof. */
   byte[][][] flagOffsets = {
      {{0, 4}, {0, 4}, {0, -4}, {0, -2}, {0, -2}, {0, 0}, {0, -32}, {0, 2}, {0, -6}, {0, 0}, {0, -8}, {0, -6}},
      {{0, 4}, {0, 4}, {0, -4}, {0, -2}, {0, -2}, {0, 0}, {0, -32}, {0, 2}, {0, -6}, {0, 0}, {0, -8}, {0, -6}}};
   /** [bt 0..11][age] health bar offset above the paint point (px): 22 - flag y, above the flag. */
   int[][] buildingHeights = {{18, 18}, {18, 18}, {26, 26}, {24, 24}, {24, 24}, {22, 22}, {54, 54}, {20, 20}, {28, 28}, {22, 22}, {30, 30}, {28, 28}};
   /** [age][bt 0..10] building name string ids. */
   int[][] buildingNameIds = {
      {570360624, 570360625, 570360626, 570360627, 570360628, 570360629, 570360630, 570360631, 570360632, 570360633, 570360634},
      {570360635, 570360625, 570360626, 570360627, 570360628, 570360629, 570360636, 570360631, 570360632, 570360633, 570360634}};
   /** [0] = the building type tracked in MissionScreen.buildingStates[team][0]: the palace, whose
    *  completion (Entity.world.onBuildingReady) takes its team to age 1. */
   int[] trackedBuildingTypes = {8};
   /** [order] = {0 building type offering it, 1 kind (1 unit, 2 upgrade), 2 name string id,
    *  3 upgrade index (kind 2; see upgradeOrderIds), 4 unit type (kind 1), 5 duration in ticks}. */
   int[][] orderInfo = {
      {0, 1, 570360592, 0, 0, 120}, {2, 1, 570360593, 0, 1, 150}, {2, 1, 570360594, 0, 2, 180},
      {3, 1, 570360595, 0, 3, 160}, {4, 1, 570360596, 0, 4, 200}, {4, 1, 570360597, 0, 5, 220},
      {5, 1, 570360599, 0, 7, 300}, {8, 1, 570360598, 0, 6, 250},
      {9, 2, 570360640, 1, 0, 400}, {9, 2, 570360641, 2, 0, 400}, {9, 2, 570360642, 4, 0, 400},
      {10, 2, 570360643, 7, 0, 400}, {10, 2, 570360644, 8, 0, 400}};
   /** [order] = {food, wood, gold}. */
   int[][] orderCosts = {
      {50, 0, 0}, {35, 20, 0}, {50, 0, 20}, {25, 35, 0}, {80, 0, 20}, {60, 0, 40}, {0, 120, 80}, {80, 0, 60},
      {100, 0, 100}, {100, 50, 50}, {120, 0, 100}, {150, 100, 0}, {0, 150, 100}};
   /** Rows {bt, column of MissionScreen.upgradesInProgress[team]} for every type running upgrades. */
   int[][] upgradeBuildingTypes = {{9, 0}, {10, 1}};
   /** Rows {order, upgrade index} for every upgrade order. Upgrade index: 1, 2, 4 = the tid whose
    *  MissionScreen.upgradeLevels[team][tid] rises (max 2); 7 = buildingStates[team][2] = 2 (gathering
    *  yields extraYield); 8 = buildingStates[team][1] = 2 (buildings deal +20%). */
   int[][] upgradeOrderIds = {{8, 1}, {9, 2}, {10, 4}, {11, 7}, {12, 8}};

   /** [TileSprite anim 0..11] = {resource kind (-1 decor), max amount to switch to this anim, starting
    *  amount}. Anims: 0 rock, 1 berry bush, 2 berry bush (low), 3 forest, 4 lone tree, 5 gold mine,
    *  6 pond, 7 rice field, 8 bamboo, 9 forest (low), 10 gold mine (low), 11 bamboo (low). */
   int[][] typeLimits = {{-1, 0, 0}, {0, 9999, 150}, {0, 60, 0}, {1, 9999, 200}, {-1, 0, 0}, {2, 9999, 300},
      {-1, 0, 0}, {0, 9999, 200}, {1, 9999, 150}, {1, 80, 0}, {2, 120, 0}, {1, 60, 0}};
   /** [TileSprite anim 0..11] height of the sprite in px above the cell. */
   int[] tileHeights = {8, 10, 6, 26, 22, 10, 2, 4, 24, 16, 6, 14};

   /** [campaign level] = {map id, name string id, timer seconds, levelPositions index}. */
   int[][] levelDefs = {{637534209, 570360576, 0, 0}, {637534210, 570360577, 0, 1}, {637534211, 570360578, 900, 2}};
   /** [pos] = IsoView.cursor: {0 unused, 1 starting stock of each resource}. */
   int[][] levelPositions = {{0, 200}, {0, 250}, {0, 300}};
   /** [custom map] = {map id, name string id}. */
   int[][] customMaps = {{637534225, 570360579}, {637534226, 570360580}, {637534227, 570360581}};
   /** [stage] = {map id, name string id}: the mode-3 list (mode 3 is never offered). */
   int[][] optionEntries = {{637534225, 570360579}};
   /** [i] = civs of teams 0, 1, 2 (IsoView.teamCivs; -1 = no third team). Row 0 serves every game. */
   int[][] teamCivChoices = {{0, 1, -1}, {1, 0, -1}};
   /** [setup choice][0] (menu 48: standard / rich) = starting stock of each resource, IsoView.cursor[1]. */
   int[][] startingStocks = {{200, 200}, {600, 600}};
   /** Level rows (IsoView.currentTable): {0 map id, 1 title string id, 2 timer seconds (0 = none),
    *  3 AI priority 0..3}. modeZeroTables = campaign, defaultTables = custom maps (modes 1, 2, 4). */
   int[][] modeZeroTables = {{637534209, 570360576, 0, 1}, {637534210, 570360577, 0, 2}, {637534211, 570360578, 900, 3}};
   int[][] modeThreeTables = {{637534225, 570360579, 0, 2}};
   int[][] defaultTables = {{637534225, 570360579, 0, 2}, {637534226, 570360580, 0, 2}, {637534227, 570360581, 0, 3}};

   /** [difficulty 0..1] bound of the AI's random first delay (ticks). */
   int[] levelDelays = {3000, 1500};
   /** [age 0] the AI's range value (TowerAi.levelRange). */
   int[] levelRanges = {10};
   /** [age] villagers per resource the AI aims at (three times this in all). */
   int[] unitCaps = {4, 6};
   /** [age] most soldiers the AI gathers for one attack or defence. */
   int[] armySizes = {6, 10};
   /** [r][age] % chance that a wanted defender is of unit type r + 1 (columns sum to 100). */
   int[][] spawnChances = {{30, 15}, {25, 15}, {30, 20}, {15, 15}, {0, 10}, {0, 10}, {0, 15}};
   /** [slot] building type the AI builds to reach the next age. */
   int[] goalTypes = {8};
   /** [MissionScreen.teamCost(team)][0] = row of foodReserves. */
   int[][] costTable = {{0}, {1}, {2}};
   /** [row][0] = the food the AI keeps in stock before it sends idle villagers to other work. */
   int[][] foodReserves = {{50}, {80}, {120}};
}
