/*
 * Models a placed structure on the mission map and its life from placement to removal. loadSprites
 * builds the shared icon and flag animations, and loadFrames then fills the per-type frames that
 * drawUnit paints. A building made by create is put on the grid by place and then driven by update
 * each tick through four states: 0 (under construction), 1 (idle, producing or starting orders), 2
 * (working the order queue that tryOrder fills) and 3 (destroyed, waiting for die). onKilled
 * refunds what queued orders reserved, and die releases the footprint tiles and MissionScreen
 * counters.
 */
import javax.microedition.lcdui.Graphics;

final class Building extends Entity {
   /**
    * Two looping flag animations from sheet 21, indexed by level in drawUnit and advanced only by
    * tickTimers.
    */
   private static SpriteAnimation[] frames = new SpriteAnimation[2];
   /**
    * Footprint icons from sheet 19; an icon value v from the offset table selects icons[v - 1],
    * and 0 means no icon.
    */
   private static SpriteAnimation[] icons = new SpriteAnimation[1];
   /**
    * Indexed [level][type][frame]; loadSprites allocates the first two levels, but a type's frame
    * array exists only after loadFrames ran for it, which drawUnit needs before painting that type
    * finished.
    */
   private static SpriteAnimation[][][] tileFrames;
   /**
    * Rally cell: place sets it to the column just right of the footprint, and a finished unit
    * order sends new units there only when it differs from the default spawn point.
    */
   public int[] origin = new int[2];
   /**
    * Largest x and y cell reached by any footprint offset, filled in place.
    */
   public int[] extent = new int[2];
   /**
    * Length of the head order in ticks, read by beginOrder from column 5 of its orderInfo row.
    */
   public int maxProgress;
   public int progress;
   /**
    * Flat pairs of order id and count; the head pair at index 0 is the one in progress.
    */
   public int[] orders;
   /**
    * Read only by type 7: 0 selects the first resource payout in update, anything else the second.
    */
   public int mode;
   /**
    * Tracks construction progress for drawing; it climbs to max hp in state 0, and die uses it to
    * tell whether the building was still unfinished.
    */
   private int displayHp;
   /**
    * Counted down by elapsed time in state 3; onKilled sets it to 0, so die runs on the first tick
    * it drops below zero.
    */
   private int cooldown;

   /**
    * For each level whose sprite entry for this type is not -1, loads that sheet and creates count
    * looping animations, each started at its own frame index so a team style can pick one;
    * loadSprites must have run first so tileFrames[level] exists.
    */
   public static void loadFrames(int type) {
      for(int level = 0; level < Config.buildingSprites.length; ++level) {
         if (Config.buildingSprites[level][type][0] != -1) {
            GameEngine.loadSpriteFrame(Config.buildingSprites[level][type][0], 0);
            int count = Config.buildingSprites[level][type][1];
            tileFrames[level][type] = new SpriteAnimation[count];

            for(int frame = 0; frame < count; ++frame) {
               tileFrames[level][type][frame] = new SpriteAnimation(Config.buildingSprites[level][type][0], 0);
               tileFrames[level][type][frame].start(frame, true);
            }
         }
      }

   }

   /**
    * The per-type frame arrays stay unset here and are filled by loadFrames.
    */
   public static void loadSprites() {
      tileFrames = new SpriteAnimation[Config.buildingSprites.length][][];

      for(int level = 0; level < tileFrames.length; ++level) {
         tileFrames[level] = new SpriteAnimation[Config.buildingSprites[level].length][];
      }

      GameEngine.loadSpriteFrame(19, 0);

      for(int i = 0; i < icons.length; ++i) {
         icons[i] = new SpriteAnimation(19, 0);
         // Icons play once; the flags below loop.
         icons[i].start(i, false);
      }

      GameEngine.loadSpriteFrame(21, 0);

      for(int i = 0; i < frames.length; ++i) {
         frames[i] = new SpriteAnimation(21, 0);
         frames[i].start(i, true);
      }

   }

   public static void resetCounters() {
   }

   public Building() {
      super(2);
      this.level = 0;
   }

   /**
    * Level comes from the team's current level. orders starts as an empty array, not null, so
    * tryOrder and onKilled can read its length. Type 11 is left out of the per-team building
    * count, and die applies the same exclusion.
    */
   public static Building create(int unitType, int team) {
      Building building = new Building();
      building.unitType = unitType;
      building.team = team;
      building.level = MissionScreen.getTeamLevel(team);
      building.orders = new int[0];
      if (building.unitType != 11) {
         MissionScreen.buildingCounts[team]++;
      }

      return building;
   }

   /**
    * Anchors the building at a cell, marks every footprint cell with tile flags 0 and 2, records
    * the bounds and enters state 0; pay charges the team, and inProgress false finishes
    * construction at once.
    */
   public final void place(int cellX, int cellY, boolean pay, boolean inProgress) {
      this.footprint = Config.buildingSizes[this.unitType];
      this.setCellPos(cellX, cellY);
      int maxY = cellY;
      int maxX = cellX;
      int[] offsets = MissionScreen.getFootprint(this.unitType);

      // Offsets come in triples of dx, dy and icon index.
      for(int i = 0; i < offsets.length; i += 3) {
         int x = cellX + offsets[i];
         int y = cellY + offsets[i + 1];
         MissionScreen.setTileFlag(0, x, y, true);
         MissionScreen.setTileFlag(2, x, y, true);
         // A footprint larger than 2 registers the building in tileGrid one cell diagonally inward
         // from the anchor; smaller ones register at the anchor.
         if (this.footprint > 2) {
            MissionScreen.tileGrid[cellX + 1][cellY + 1] = this;
         } else {
            MissionScreen.tileGrid[cellX][cellY] = this;
         }

         maxY = Math.max(maxY, y);
         maxX = Math.max(maxX, x);
      }

      // Only team 0 buildings and type 11 touch tile visibility; this marks each footprint cell
      // explored and raises its visibility count.
      if (this.isTeam(0) || this.unitType == 11) {
         this.updateTiles(true, true);
      }

      this.extent[1] = maxY;
      this.extent[0] = maxX;
      this.origin[1] = cellY;
      // For example, anchor (10, 4) with footprint 2 covers columns 10 and 11, so origin becomes
      // (12, 4).
      this.origin[0] = cellX + this.footprint;
      super.setState(0);
      // State 1 marks a tracked type as under construction; complete later sets 2, and onKilled
      // sets 0 or 3.
      if (this.unitType != 11) {
         for(int i = 0; i < 1; ++i) {
            if (this.unitType == Config.trackedBuildingTypes[i]) {
               MissionScreen.buildingStates[this.team][i] = 1;
            }
         }
      }

      // An instant build skips state 0 and gets full hp without an announcement.
      if (!inProgress) {
         this.complete(false);
      }

      if (pay) {
         if (this.team == 0) {
            MissionScreen.playSound(0, true);
         }

         MissionScreen.spendResource(this.team, MissionScreen.getBuildCost(this.team, this.unitType));
      }

   }

   private void updateTiles(boolean enable, boolean footprintOnly) {
      int[] offsets = MissionScreen.getFootprint(this.unitType);

      for(int i = 0; i < offsets.length; i += 3) {
         int x = this.col + offsets[i];
         int y = this.row + offsets[i + 1];
         if (footprintOnly) {
            MissionScreen.setTileFlag(1, x, y, true);
            MissionScreen.adjustVisibility(x, y, enable ? 1 : -1);
         } else {
            MissionScreen.setRangeMark(x, y, this.getRange(), enable);
         }
      }

   }

   /**
    * Ends construction: the first target search waits 30 ticks, displayHp jumps to max and the
    * state becomes 1. announce is true only on the update path, where hp already rose during
    * building, so only the silent path sets hp to full.
    */
   private void complete(boolean announce) {
      // Swaps the footprint's visibility count added in place for a reveal of the building's range.
      if (this.isTeam(0) || this.unitType == 11) {
         this.updateTiles(false, true);
         this.updateTiles(true, false);
      }

      this.aiDelay = 30;
      this.displayHp = this.getMaxHp();
      super.setState(1);
      if (announce) {
         if (this.team == 0) {
            MissionScreen.showMessageAt(GameEngine.replaceAll(GameEngine.getString(570360177), "%0s", this.getName()), this.col, this.row);
         }
      } else {
         this.hp = this.getMaxHp();
      }

      // Type 0 adds 10 to the supply cap and type 1 adds 5; type 7 starts on mode 0; type 8 refreshes other
      // teams' reveals when announced and then shares the tracking and ready-callback path with
      // types 9 and 10.
      switch(this.unitType) {
      case 0:
         MissionScreen.addSupplyCap(this.team, 10);
         break;
      case 1:
         MissionScreen.addSupplyCap(this.team, 5);
         break;
      case 7:
         this.mode = 0;
         break;
      case 8:
         if (announce) {
            this.refreshAll();
         }
         // falls through
      case 9:
      case 10:
         for(int i = 0; i < 1; ++i) {
            if (this.unitType == Config.trackedBuildingTypes[0]) {
               MissionScreen.buildingStates[this.team][0] = 2;
            }
         }

         if (announce) {
            Entity.world.onBuildingReady(this.team);
            if (this.team == 0) {
               MissionScreen.playSound(0, true);
            }
         }
      }

      // Team 0 counts its completed buildings by type; for other teams, an announced type 1 lowers
      // the AI's pendingHouses.
      if (this.unitType != 11) {
         if (this.team == 0) {
            MissionScreen.ownBuildingCounts[this.unitType]++;
            if (announce) {
               MissionScreen.buildingsCompleted++;
            }
         } else {
            TowerAi ai = MissionScreen.ais[this.team];
            if (announce && this.unitType == 1) {
               --ai.pendingHouses;
            }
         }
      }

   }

   /**
    * percent below 100 draws the footprint icons at each offset cell; exactly 100 draws the
    * finished sprite plus the level flag; above 100 draws nothing, which draw uses for destroyed
    * buildings.
    */
   public static void drawUnit(Graphics g, int x, int y, int level, int type, int style, int percent) {
      if (percent < 100) {
         // still under construction: draw the footprint icons
         int[] offsets = MissionScreen.getFootprint(type);

         for(int i = 0; i < offsets.length; i += 3) {
            int dx = offsets[i];
            int dy = offsets[i + 1];
            int icon;
            if ((icon = offsets[i + 2]) > 0) {
               icons[icon - 1].paint(g, x + IsoView.tileToScreenX(dx, dy), y + IsoView.tileToScreenY(dx, dy));
            }
         }

      } else if (percent <= 100) {
         if (type == 11) {
            tileFrames[0][11][0].paint(g, x, y);
         } else {
            // Style is clamped to the last available frame; with 3 frames, style 5 paints frame 2.
            int frame = tileFrames[level][type].length - 1 < style ? tileFrames[level][type].length - 1 : style;
            tileFrames[level][type][frame].paint(g, x, y);
         }

         if (level > -1) {
            // Flag offset rows longer than two hold a second x, y pair that is used for any
            // non-zero style.
            int offset = style != 0 && Config.flagOffsets[level][type].length > 2 ? 2 : 0;
            byte flagX = Config.flagOffsets[level][type][offset];
            byte flagY = Config.flagOffsets[level][type][offset + 1];
            frames[level].paint(g, x + flagX, y + flagY);
         }

      }
   }

   public final void draw(Graphics g) {
      int x = this.screenPos[0];
      int y = this.screenPos[1];
      int style = MissionScreen.getTeamStyle(this.team);
      // The percentage comes from displayHp; for example, 250 of 1000 gives 25, so only footprint
      // icons are drawn.
      drawUnit(g, x, y, this.level, this.unitType, style, this.state == 3 ? 101 : 100 * this.displayHp / this.getMaxHp());
      switch(this.state) {
      case 0:
         this.drawHealth(g);
         return;
      case 3:
         return;
      default:
         if (this.isTeam(0) && this.state == 2) {
            // For example, progress 30 of maxProgress 120 draws a quarter-full bar.
            int percent = 100 * this.progress / this.maxProgress;
            drawBar(g, this.screenPos[0], this.screenPos[1] - this.getBarHeight() + 2 + 3, percent, -1776689094);
         }

         this.drawHealth(g);
      }

   }

   /**
    * Only the flag animations advance; building frames and icons are not ticked here.
    */
   public static void tickTimers(int elapsed) {
      for(int i = 0; i < frames.length; ++i) {
         frames[i].advance(elapsed);
      }

   }

   /**
    * Returns false on an empty queue and leaves the state for the caller to set.
    */
   private boolean beginOrder() {
      if (this.orders != null && this.orders.length > 0) {
         this.progress = 0;
         this.maxProgress = Config.orderInfo[this.orders[0]][5];
         return true;
      } else {
         return false;
      }
   }

   public final void update(int elapsed) {
      if (this.attackDelay > 0) {
         --this.attackDelay;
      }

      if (this.retargetDelay > 0) {
         --this.retargetDelay;
      }

      switch(this.state) {
      // Both hp and displayHp rise by 25 per tick, so a max of 1000 finishes in 40 ticks; hp is
      // clamped because damage taken while building makes it differ from displayHp.
      case 0: {
         int fullHp = this.getMaxHp();
         this.displayHp += 25;
         this.hp += 25;
         if (this.displayHp >= fullHp) {
            this.hp = Math.min(this.hp, fullHp);
            this.displayHp = fullHp;
            this.complete(true);
         }
         break;
      }
      case 1:
         // Type 7 pays out each time attackDelay reaches 0: 42 of resource 0 in mode 0, otherwise
         // 30 of resource 2, and resetAttackDelay sets the interval.
         if (this.unitType == 7 && this.attackDelay == 0) {
            if (this.mode == 0) {
               MissionScreen.addResource(this.team, 0, 42);
            } else {
               MissionScreen.addResource(this.team, 2, 30);
            }

            this.resetAttackDelay();
         }

         if (this.unitType == 11) {
            MissionScreen.updateSpecialBuilding(this);
         }

         if (this.beginOrder()) {
            super.setState(2);
         }

         this.updateAi(elapsed);
         break;
      case 2:
         // Progress is compared before it is incremented, so an order lasts maxProgress + 1 ticks;
         // a length of 0 finishes on the first tick.
         if (this.progress++ >= this.maxProgress) {
            // the current order has finished
            int order = this.orders[0];
            int count = this.orders[1];
            switch(Config.orderInfo[order][1]) {
            case 1: {
               int unitKind = Config.orderInfo[order][4];
               int spawnY = this.row;
               int spawnX;
               // rallySet is true when origin was moved away from the default spawn point beside
               // the building.
               boolean rallySet = (spawnX = this.col + this.footprint) != this.origin[0] || spawnY != this.origin[1];
               MobileUnit unit = null;

               // The whole batch in the head pair spawns at once; the loop stops early if
               // spawnUnit returns null.
               for(int i = 0; i < count && (unit = MissionScreen.spawnUnit(unitKind, this.team, spawnX, spawnY, false)) != null; ++i) {
                  // A spawn point inside a footprint sends the unit to a spawn cell by the
                  // building, or to the free cell of findPath when no spawn cell is found.
                  if (MissionScreen.hasFlag(0, spawnX, spawnY)) {
                     int[] cell;
                     if ((cell = Entity.world.findPath(unit, this, true))[0] == -1) {
                        cell = Entity.world.findPath(spawnX, spawnY, 1, -1, 99, null);
                     }

                     if (cell != null) {
                        unit.moveTo(cell[0], cell[1]);
                     } else {
                        unit.moveTo(spawnX, spawnY);
                     }
                  }

                  // rallyPending temporarily marks the new units for the rally pass below, which
                  // clears it again.
                  unit.rallyPending = rallySet;
               }

               if (rallySet) {
                  for(int i = 0; i < MissionScreen.units.length; ++i) {
                     if (MissionScreen.units[i] != null && MissionScreen.units[i].rallyPending) {
                        MissionScreen.units[i].tryMove(this.origin[0], this.origin[1], false);
                        MissionScreen.units[i].rallyPending = false;
                     }
                  }
               }

               if (unit != null && this.team == 0) {
                  if (this.team == 0) {
                     MissionScreen.playSound(0, true);
                  }

                  MissionScreen.showMessage(GameEngine.replaceAll(GameEngine.getString(570360343), "%0s", unit.getName()));
               }
               break;
            }
            case 2: {
               // Upgrade orders resolve the building and upgrade indexes through lookupSecond
               // before handing them to the world.
               int buildingIndex = IsoView.lookupSecond(Config.upgradeBuildingTypes, this.unitType);
               int upgradeIndex = IsoView.lookupSecond(Config.upgradeOrderIds, order);
               Entity.world.finishUpgrade(this.team, buildingIndex, upgradeIndex);
               break;
            }
            default:
               break;
            }

            // The finished pair is removed when its whole count was used; otherwise the count is
            // reduced.
            if (this.orders[1] == count) {
               this.orders = IsoView.removeRange(this.orders, 0, 1);
               super.setState(1);
            } else {
               this.orders[1] -= count;
            }

            // Starts the next queued order or falls back to idle.
            if (!this.beginOrder()) {
               super.setState(1);
            }
         }

         this.updateAi(elapsed);
         break;
      case 3:
         this.cooldown -= elapsed;
         if (this.cooldown < 0) {
            this.die();
         }
      }

      // regenerate health some time after the last hit
      int maxHp = this.getMaxHp();
      // takeDamage sets regenDelay to 40; once it expires while idle or working, hp rises by 50
      // and the timer restarts until hp is full, so 900 of 1000 heals in two steps 40 ticks apart.
      if ((this.state == 1 || this.state == 2) && this.regenDelay > 0) {
         --this.regenDelay;
         if (this.regenDelay <= 0) {
            this.hp = Math.min(maxHp, this.hp + 50);
            this.damageFlash = 50;
            if (this.hp < maxHp) {
               this.regenDelay = 40;
            }
         }
      }

      if (this.damageFlash > 0) {
         --this.damageFlash;
      }

   }

   public final void setState(int state) {
      super.setState(state);
   }

   /**
    * With no target, searches every 30 ticks and locks onto the nearest enemy within the getRange
    * range; with a target, fires when attackDelay runs out, and clears the target if it died or
    * left range.
    */
   private void updateAi(int elapsed) {
      if (this.canAttack()) {
         if (this.target == null) {
            if (this.aiDelay > 0) {
               --this.aiDelay;
               return;
            }

            this.aiDelay = 30;
            Entity target;
            if ((target = this.findNearestEnemy()) != null) {
               int range = this.getRange();
               if (MissionScreen.canAct(this, target, range)) {
                  this.target = target;
                  this.targetCell[0] = target.col;
                  this.targetCell[1] = target.row;
               }
            }

         } else {
            if (this.attackDelay <= 0) {
               if (this.target.isAlive()) {
                  Entity target = this.target;
                  int range = this.getRange();
                  if (MissionScreen.canAct(this, target, range)) {
                     this.resetAttackDelay();
                     this.target.takeDamage(this, this.getDamage());
                     this.playSound();
                     return;
                  }
               }

               this.resetCell();
            }
         }
      }
   }

   /**
    * Order types 2 and 3 only pay and append. Other orders must first reserve supply (column 8 of
    * the unit's stats) against the team's supply cap, then pay and merge into an existing pair of the
    * same id, up to the batch limit in column 9.
    */
   public final boolean tryOrder(int order) {
      int[] cost = Config.orderCosts[order];
      int orderType;
      if ((orderType = Config.orderInfo[order][1]) != 3 && orderType != 2) {
         int unitKind = Config.orderInfo[order][4];
         if (MissionScreen.canReserve(this.team, Config.stats[this.level][unitKind][8], MissionScreen.getSupplyCap(this.team))) {
            MissionScreen.spendResource(this.team, cost);
            MissionScreen.addUsedSupply(this.team, Config.stats[this.level][unitKind][8]);
            boolean queued = false;

            for(int i = 0; i < this.orders.length; i += 2) {
               if (this.orders[i] == order) {
                  if (orderType == 1) {
                     if (this.orders[i + 1] == Config.stats[this.level][unitKind][9]) {
                        // A full pair is skipped, so the scan goes on and the order may become a
                        // new pair.
                        continue;
                     }

                     this.orders[i + 1]++;
                  }

                  queued = true;
                  break;
               }
            }

            if (!queued) {
               this.orders = IsoView.concatArrays(this.orders, new int[]{order, 1}, false);
            }
         } else {
            if (this.isTeam(0)) {
               MissionScreen.showNotice(570360397);
            }
            return false;
         }
      } else {
         MissionScreen.spendResource(this.team, cost);
         this.orders = IsoView.concatArrays(this.orders, new int[]{order, 1}, false);
      }

      // Starts work only when this order made the queue non-empty; otherwise the current order
      // keeps running.
      if (this.orders.length == 2 && this.orders[1] == 1 && this.beginOrder()) {
         super.setState(2);
      }

      return true;
   }

   public final int getBarHeight() {
      int column = this.unitType == 11 ? 0 : this.level;
      return Config.buildingHeights[this.unitType][column];
   }

   public final String getName() {
      return this.unitType == 11 ? GameEngine.getString(570360153) : GameEngine.getString(Config.buildingNameIds[this.level][this.unitType]);
   }

   /**
    * Uses the team's current level, not the building's own, so raising the team level changes max
    * hp for buildings already standing.
    */
   public final int getMaxHp() {
      int teamLevel = MissionScreen.getTeamLevel(this.team);
      return this.unitType == 11 ? Config.specialBuildingStats[0] : Config.buildingStats[teamLevel][this.unitType][0];
   }

   /**
    * Column 3 serves both as attack range in updateAi and as reveal radius in updateTiles.
    */
   private int getRange() {
      return this.unitType == 11 ? Config.specialBuildingStats[3] : Config.buildingStats[this.level][this.unitType][3];
   }

   public final int getAttackDelay() {
      return this.unitType == 11 ? Config.specialBuildingStats[2] : Config.buildingStats[this.level][this.unitType][2];
   }

   public final int getDamage() {
      int teamLevel = MissionScreen.getTeamLevel(this.team);
      int damage;
      if (this.unitType == 11) {
         damage = Config.specialBuildingStats[1];
      } else {
         damage = Config.buildingStats[teamLevel][this.unitType][1];
         // A tracked state of 2 in slot 1 adds 20 percent, so 50 damage becomes 60.
         if (MissionScreen.buildingStates[this.team][1] == 2) {
            damage = damage * 120 / 100;
         }
      }

      return damage;
   }

   public final int getKind() {
      return 3;
   }

   public final boolean isAlive() {
      return this.state != 3;
   }

   public final boolean isBusy() {
      return this.state == 1 || this.state == 2;
   }

   /**
    * Refunds reserved supply per queued unit order as the column 8 value times count, and releases
    * each queued upgrade slot. It then sets the tracked state, enters state 3 and checks defeat
    * when the building was of type 0 or 1.
    */
   public final void onKilled() {
      // give back what the queued orders reserved
      for(int i = 0; i < this.orders.length; i += 2) {
         int order = this.orders[i];
         int count = this.orders[i + 1];
         switch(Config.orderInfo[order][1]) {
         case 1:
            int unitKind = Config.orderInfo[order][4];
            MissionScreen.addUsedSupply(this.team, -Config.stats[this.level][unitKind][8] * count);
            break;
         case 2:
            int buildingIndex = IsoView.lookupSecond(Config.upgradeBuildingTypes, this.unitType);
            MissionScreen.upgradesInProgress[this.team][buildingIndex]--;
         }
      }

      if (this.isTeam(0) && this == MissionScreen.selectedEntity) {
         Entity.world.clearSelection();
      }

      for(int i = 0; i < 1; ++i) {
         if (this.unitType == Config.trackedBuildingTypes[0]) {
            // Destroyed while under construction resets the tracked state to 0, otherwise marks it
            // 3.
            MissionScreen.buildingStates[this.team][0] = this.state == 0 ? 0 : 3;
         }
      }

      MissionScreen.playSound(0, true);
      this.cooldown = 0;
      super.setState(3);
      if (this.unitType == 0 || this.unitType == 1) {
         MissionScreen.checkDefeat(this.team);
      }

   }

   public final void die() {
      if (this.unitType != 11) {
         MissionScreen.buildingCounts[this.team]--;
      }

      if (this.isTeam(0)) {
         // complete counted only finished buildings other than type 11
         if (this.unitType != 11 && this.displayHp >= this.getMaxHp()) {
            MissionScreen.ownBuildingCounts[this.unitType]--;
         }
         MissionScreen.buildingsLost++;
         MissionScreen.markDestroyed(this.col, this.row);
      } else if (MissionScreen.getSide(this.team) != MissionScreen.getSide(0)) {
         MissionScreen.enemyBuildingsDestroyed++;
      }

      // The same buildings as in place and complete: an unfinished one lowers its footprint's visibility count;
      // a finished one hides its revealed range.
      if (this.isTeam(0) || this.unitType == 11) {
         this.updateTiles(false, this.displayHp < this.getMaxHp());
      }

      int[] offsets = MissionScreen.getFootprint(this.unitType);

      // Clears the two flags that place set on every footprint cell.
      for(int i = 0; i < offsets.length; i += 3) {
         int x = this.col + offsets[i];
         int y = this.row + offsets[i + 1];
         MissionScreen.setTileFlag(0, x, y, false);
         MissionScreen.setTileFlag(2, x, y, false);
      }

      super.die();
      Entity.world.onEntityRemoved();
   }

   /**
    * Runs only for team 0, re-applying or withdrawing the range reveal of every building on
    * another team.
    */
   private void refreshNeighbors(boolean enable) {
      if (this.team == 0) {
         for(int i = 0; i < MissionScreen.buildings.length; ++i) {
            Building other;
            if ((other = MissionScreen.buildings[i]) != null && other.team != this.team) {
               other.updateTiles(enable, false);
            }
         }

      }
   }

   /**
    * Enables first, then disables, in that order.
    */
   public final void refreshAll() {
      this.refreshNeighbors(true);
      this.refreshNeighbors(false);
   }
}
