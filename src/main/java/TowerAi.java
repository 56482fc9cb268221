/**
 * Plans one computer-controlled team on a grid of 10-by-10-tile cells, using the unit, building
 * and resource arrays shared through MissionScreen. init must run first: it finds the team's
 * start, sizes the heat and resource grids and sets the level. markTarget adds heat to cells
 * holding opponents. update sends the team's available units toward the nearest hot cell or the
 * command building once enough are ready, and queues defender requests when hasPriority is set.
 * buildUnit sends a worker to the least contested cell holding a needed resource.
 */
public final class TowerAi implements Config {

   public static MissionScreen world;

   public static TileSprite[] towers;

   public static MobileUnit[] units;

   public static Building[] buildings;

   public int teamIndex;

   public int cost;

   public int delay;

   public boolean active;

   /**
    * Grid rows, the map height divided by 10 and rounded up; set by init.
    */
   private int rows;

   public int cols;

   /**
    * Opponent weight per cell, indexed row * cols + col and raised by markTarget.
    */
   public byte[] heat;

   /**
    * Per cell, one amount for each of the three resource types; findBestCell treats values above
    * zero as a source.
    */
   public byte[][] heatSources;

   /**
    * Column, row and weighted heat of the cell chosen by update.
    */
   private int[] targetCell;

   /**
    * Column and row found by findBestCell for buildUnit, both -1 when no cell has the resource.
    */
   private int[] pathCell;

   /**
    * Tile column of the team's first worker or building, found by init; stepY holds its row.
    */
   public int stepX;

   public int stepY;

   /**
    * Grid cell of the start position; findBestCell and update measure distances from it.
    */
   private int gridCols;

   private int gridRows;

   public byte[] counts;

   public int level;

   public int levelRange;

   /**
    * A value of 2 stops update from launching attacks, and any value other than 0 makes units
    * already in a wave unavailable to canAttack.
    */
   public int mode;

   /**
    * Enables defender requests and makes an attack wait for the wanted number of units instead of
    * just one.
    */
   public boolean hasPriority;

   /**
    * Row of the cell the current wave was sent to, -1 while no wave is under way; targetCol pairs
    * with it.
    */
   public int targetRow;

   public int targetCol;

   public int[] spent;

   /**
    * Flat type/count pairs; addGoal keeps each type at most once.
    */
   public int[] goals;

   /**
    * Flat type/count pairs like goals, but repeats are allowed; update counts entries with a
    * non-zero type as defenders.
    */
   public int[] defends;

   public byte pendingHouses;

   /**
    * Only sets defaults; the grids stay null until init, so markTarget, buildUnit and update need
    * init first.
    */
   public TowerAi(MissionScreen mission, int teamIndex) {
      this.targetCell = new int[3];
      this.pathCell = new int[2];
      this.stepX = -1;
      this.stepY = -1;
      this.gridCols = -1;
      this.gridRows = -1;
      this.counts = new byte[3];
      this.spent = new int[3];
      world = mission;
      this.active = true;
      this.teamIndex = teamIndex;
      this.cost = MissionScreen.teamCost(teamIndex);
      this.pendingHouses = 0;
   }

   public final void init() {
      units = MissionScreen.units;
      buildings = MissionScreen.buildings;
      towers = MissionScreen.resourceNodes;
      this.active = true;
      this.pendingHouses = 0;
      TowerAi self = this;
      // The start position is taken from the team's first unit, or else from its first building
      boolean found = false;
      for (int i = 0; i < units.length; ++i) {
         Entity ent;
         if ((ent = units[i]) != null && ent.unitType == 0 && ent.team == self.teamIndex) {
            self.stepX = ent.col;
            self.stepY = ent.row;
            found = true;
            break;
         }
      }
      if (!found) {
         for (int i = 0; i < buildings.length; ++i) {
            Entity ent;
            if ((ent = buildings[i]) != null && ent.unitType == 0 && ent.team == self.teamIndex) {
               self.stepX = ent.col;
               self.stepY = ent.row;
               break;
            }
         }
      }
      // A start at column 47, row 23 lands in grid column 4, row 2.
      this.gridRows = this.stepY / 10;
      this.gridCols = this.stepX / 10;
      // Rounding up keeps partial edge cells: a width of 64 gives 7 columns.
      this.cols = MissionScreen.mapWidth / 10;
      if (MissionScreen.mapWidth % 10 != 0) {
         ++this.cols;
      }
      this.rows = MissionScreen.mapHeight / 10;
      if (MissionScreen.mapHeight % 10 != 0) {
         ++this.rows;
      }
      this.heat = new byte[this.rows * this.cols];
      this.heatSources = new byte[this.rows * this.cols][3];
      this.targetRow = this.targetCol = -1;
      this.goals = new int[0];
      this.defends = new int[0];
      this.delay = GameEngine.randomBelow(Config.levelDelays[IsoView.difficulty]);
      this.setLevel(MissionScreen.getTeamLevel(this.teamIndex));
   }

   /**
    * Returns true while the team level is below required, whether or not a goal was queued; when
    * building is allowed it picks a free slot, queues that slot's goal type with first set and
    * marks the slot occupied.
    */
   public final boolean spawnIfNeeded(int required) {
      if (MissionScreen.getTeamLevel(this.teamIndex) < required) {
         if (MissionScreen.canBuild(this.teamIndex)) {
            int slot;
            do {
               slot = GameEngine.randomBelow(1);
            } while (MissionScreen.occupied[this.teamIndex][slot] != 0);

            this.addGoal(Config.goalTypes[slot], true);
            MissionScreen.occupied[this.teamIndex][slot] = 1;
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Only living opponents count. Units that can attack weigh 2, or 6 for unitType 8, when
    * primary, and 4 otherwise; all others weigh 1.
    */
   public final void markTarget(Entity target, boolean primary) {
      if (target != null && target.isAlive() && !target.isTeam(this.teamIndex)) {
         int row = target.row / 10;
         int col = target.col / 10;
         int weight = 1;
         if (target.canAttack()) {
            if (primary) {
               weight = target.unitType == 8 ? 6 : 2;
            } else {
               weight = 4;
            }
         }

         // A target at row 23, column 47 adds to index 2 * cols + 4.
         this.heat[row * this.cols + col] += weight;
      }

   }

   // Picks the cell of the given source type with the least heat, then the nearest, then the richest
   private void findBestCell(int[] result, int type) {
      byte bestSource = -1;
      int bestDistance = Integer.MAX_VALUE;
      int bestRow = -1;
      int bestCol = -1;
      int bestHeat = Integer.MAX_VALUE;

      for (int row = 0; row < rows; ++row) {
         for (int col = 0; col < cols; ++col) {
            byte source;
            if ((source = this.heatSources[row * cols + col][type]) > 0) {
               byte cellHeat = this.heat[row * cols + col];

               int distance = MissionScreen.cellDistance(this.gridRows, this.gridCols, col, row);
               if (cellHeat < bestHeat || cellHeat == bestHeat && distance < bestDistance || cellHeat == bestHeat && distance == bestDistance && source > bestSource) {
                  bestHeat = cellHeat;
                  bestDistance = distance;
                  bestRow = row;
                  bestCol = col;
                  bestSource = source;
               }
            }
         }
      }

      result[0] = bestCol;
      result[1] = bestRow;
   }

   public final void addSpent(int[] amounts) {
      for (int i = 0; i < 3; i++) {
         this.spent[i] += amounts[i];
      }

   }

   /**
    * A type's deficit is its count minus its spend rate capped at the level's unit cap; the most
    * negative deficit marks the neediest type.
    */
   public final void buildUnit() {
      int minDeficit = Integer.MAX_VALUE;
      int neediest = -1;


      int unit;
      int unitCap = Config.unitCaps[this.level];
      for(int i = 0; i < 3; ++i) {
         if (this.spent[i] != 0) {
            // Spent 300 gives a rate of 5; with a cap of 3 and a count of 1 the deficit is 1 - 3 =
            // -2.
            int spendRate = this.spent[i] / 60;
            int unitDeficit = this.counts[i] - Math.min(spendRate, unitCap);
            if (unitDeficit < minDeficit) {
               minDeficit = unitDeficit;
               neediest = i;
            }
         }
      }
      int slot = -1;

      MobileUnit unit2 = null;
      int unit3 = 0;

      for (int i = 0; i < units.length; ++i) {
         if (units[i] != null && units[i].unitType == 0 && units[i].team == this.teamIndex) {
            ++unit3;
            // The last idle worker found is the one sent.
            if (units[i].gatherKind == -1) {
               unit2 = units[i];
            }
         }
      }
      if (unit2 != null) {
         // With no negative deficit, including when nothing was spent and minDeficit keeps its
         // maximum, the scarcest resource is chosen.
         if (minDeficit >= 0) {
            slot = MissionScreen.scarcestResource(this.teamIndex);
         } else {
            slot = neediest;
         }
      } else if (minDeficit < 0) {
         unit = Config.costTable[this.cost][0];
         // With no idle worker, food that is neediest and below the reserve for this cost level
         // pulls the first worker not already on food.
         if (neediest == 0 && MissionScreen.teamStock[this.teamIndex][0] < Config.foodReserves[unit][0]) {
            slot = 0;

            for (int i = 0; i < units.length; ++i) {
               if (units[i] != null && units[i].unitType == 0 && units[i].team == this.teamIndex && units[i].gatherKind != 0) {
                  unit2 = units[i];
                  break;
               }
            }
         } else if (!containsKey(this.defends, 0, 2) && unit3 < unitCap * 3) {
            this.addDefend(0, true);
         }
      }
      if (unit2 != null && slot != -1) {

            // If no cell holds the chosen type, the first other type that has a cell replaces it.
            this.findBestCell(this.pathCell, slot);
            if (this.pathCell[0] == -1) {
               for (int other = 0; other < 3; ++other) {
                  if (other != slot) {
                     this.findBestCell(this.pathCell, other);
                     if (this.pathCell[0] != -1) {
                        slot = other;
                        break;
                     }
                  }
               }
            }

            if (this.pathCell[0] != -1) {

                  // Cell centers: grid cell 4 maps to tile 45. The worker is retargeted only when
                  // a path exists.
                  int destX = this.pathCell[0] * 10 + 5;
                  int destY = this.pathCell[1] * 10 + 5;
                  int[] path;
                  if ((path = world.findPath(destX, destY, 0, MissionScreen.distance(destX, destY, unit2.col, unit2.row), 48, null)) != null) {
                     unit2.resetCell();
                     unit2.planPath(path[0], path[1]);
                     unit2.gatherKind = slot;
                     return;
                  }

            }

      }

   }

   // Looks for a key among the even positions of a key/value array
   private static boolean containsKey(int[] pairs, int key, int stride) {
      for (int i = 0; i < pairs.length; i += 2) {
         if (pairs[i] == key) {
            return true;
         }
      }

      return false;
   }

   /**
    * True only for controllable, living units of this team; in any mode but 0, units already in a
    * wave are excluded.
    */
   final boolean canAttack(MobileUnit unit) {
      return unit.team != this.teamIndex || !unit.isAlive() || !unit.isControllable() || unit.inAttackWave && this.mode != 0 ? false : true;
   }

   public final void update() {
      if (this.targetRow != -1) {
         if (MissionScreen.commandBuilding != null) {
            Entity nearest;
            // Idle available units attack an opponent within 2 of the command building; otherwise
            // those farther than 1 walk back to it.
            if ((nearest = MissionScreen.commandBuilding.findNearestOpponent(this.teamIndex)) != null && nearest.distanceTo(MissionScreen.commandBuilding) <= 2) {
               for (int i = 0; i < units.length; ++i) {
                  MobileUnit unit;
                  if ((unit = units[i]) != null && this.canAttack(unit) && unit.state == 0 && unit.target == null) {
                     unit.assign(nearest, true);
                  }
               }
            } else {
               for (int i = 0; i < units.length; ++i) {
                  MobileUnit unit;
                  if ((unit = units[i]) != null && this.canAttack(unit) && unit.state == 0 && unit.target == null && unit.distanceTo(MissionScreen.commandBuilding) > 1) {
                     int[] step = world.findPath(unit, MissionScreen.commandBuilding, true);
                     unit.planPath(step[0], step[1]);
                  }
               }
            }
         } else if (this.heat[this.targetRow * this.cols + this.targetCol] == 0) {
            this.targetRow = this.targetCol = -1;
         }
      }

      if (this.targetRow != -1) {
         return;
      }

      int[] cell = this.targetCell;
      TowerAi self = this;
      int maxHeat = -1;
      int minDist = Integer.MAX_VALUE;
      int targetRow = -1;
      int targetCol = -1;

      // Nearest cell with any heat
      for (int row = 0; row < self.rows; ++row) {
         for (int col = 0; col < self.cols; ++col) {
            byte cellHeat = self.heat[row * self.cols + col];
            int distance;
            // Strict comparison keeps the first scanned cell among equally near ones.
            if ((distance = MissionScreen.cellDistance(self.gridRows, self.gridCols, col, row)) < minDist && cellHeat > 0) {
               minDist = distance;
               targetRow = row;
               targetCol = col;
               maxHeat = cellHeat;
            }
         }
      }

      if (minDist < Integer.MAX_VALUE) {
         // Add a quarter of the heat around the chosen cell
         int maxIntensity = 0;
         for (int scanRow = targetRow - 1; scanRow <= targetRow + 1; ++scanRow) {
            for (int scanCol = targetCol - 1; scanCol <= targetCol + 1; ++scanCol) {
               if (MissionScreen.inBounds(scanCol, scanRow, self.cols, self.rows)) {
                  maxIntensity += self.heat[scanRow * self.cols + scanCol];
               }
            }
         }

         // The 3x3 sum includes the cell itself: heat 4 with a neighbourhood total of 12 gives 4 +
         // 3 = 7.
         maxHeat += maxIntensity / 4;
      }

      cell[0] = targetCol;
      cell[1] = targetRow;
      cell[2] = maxHeat;
      int retreatCol;
      int retreatRow;
      int wanted;
      if (MissionScreen.commandBuilding != null) {
         retreatCol = MissionScreen.commandBuilding.col / 10;
         retreatRow = MissionScreen.commandBuilding.row / 10;
         this.targetCell[0] = retreatCol;
         this.targetCell[1] = retreatRow;
         // Heat 7 asks for min(army size, 3) units; with no hot cell the heat is -1 and at least 1
         // unit is wanted.
         wanted = Math.min(Config.armySizes[this.level], Math.max(1, this.targetCell[2] / 2));
      } else {
         if (this.targetCell[0] == -1) {
            return;
         }

         retreatCol = this.targetCell[0];
         retreatRow = this.targetCell[1];
         wanted = Math.min(Config.armySizes[this.level], Math.max(1, this.targetCell[2] / 2));
      }

      int readyUnits = 0;
      for (int i = 0; i < units.length; ++i) {
         if (units[i] != null && this.canAttack(units[i])) {
            ++readyUnits;
         }
      }

      boolean hasCapacity;
      // Defenders already requested or queued in team buildings count toward the army before new
      // requests are added.
      if (this.hasPriority) {
         // Count defenders already queued or in production
         int defenderCount = 0;

         for (int i = 0; i < self.defends.length; i += 2) {
            if (self.defends[i] != 0) {
               ++defenderCount;
            }
         }

         for (int i = 0; i < buildings.length; ++i) {
            if (buildings[i] != null && buildings[i].team == self.teamIndex) {
               Building building = buildings[i];
               int[] pairs;
               if ((pairs = building.orders) != null) {
                  for (int k = 0; k < pairs.length; k += 2) {
                     if (Config.orderInfo[pairs[k]][1] == 1 && Config.orderInfo[pairs[k]][4] != 0) {
                        defenderCount += pairs[k + 1];
                     }
                  }
               }
            }
         }

         int missing;
         if ((missing = wanted - (readyUnits + defenderCount)) > 0) {
            for (int count = 0; count < missing; ++count) {
               // Chances accumulate per type at this level: with 30 and 50, a roll of 40 requests
               // type 2, and a roll at or above the total requests nothing.
               int roll = GameEngine.randomBelow(100);
               int chance = 0;

               for (int type = 0; type < Config.spawnChances.length; ++type) {
                  chance += Config.spawnChances[type][self.level];
                  if (roll < chance) {
                     self.addDefend(type + 1, false);
                     break;
                  }
               }
            }
         }

         // True here means too few units are ready, which holds the attack back.
         hasCapacity = readyUnits < wanted;
      } else {
         hasCapacity = readyUnits == 0;
      }

      if (this.mode != 2 && !hasCapacity) {
         for (int i = 0; i < units.length; ++i) {
            if (units[i] != null && this.canAttack(units[i])) {
               units[i].inAttackWave = true;
            }
         }

         int destX = this.targetCell[0] * 10 + 5;
         int destY = this.targetCell[1] * 10 + 5;
         int[] path;
         if ((path = world.findPath(destX, destY, 0, -1, 99, null)) != null) {
            for (int i = 0; i < units.length; ++i) {
               if (units[i] != null && units[i].inAttackWave && units[i].team == this.teamIndex) {
                  units[i].tryMove(path[0], path[1], false);
               }
            }

            // The wave target is recorded only when a path was found, so after a failed search the
            // next update chooses again.
            this.targetCol = retreatCol;
            this.targetRow = retreatRow;
         }

         // The team is marked not busy whether or not a path was found.
         MissionScreen.setTeamBusy(false, this.teamIndex);
      }
   }

   /**
    * Adds the type with a zero count only if absent; first is passed through to
    * IsoView.concatArrays.
    */
   public final void addGoal(int goal, boolean first) {
      if (!containsKey(this.goals, goal, 2)) {
         this.goals = IsoView.concatArrays(this.goals, new int[]{goal, 0}, first);
      }

   }

   /**
    * Returns the team's building of this type when its state is non-zero. If none exists, a goal
    * is queued, with first set only for type 0; a building in state 0 gives null without a goal.
    */
   public final Building getBuilding(int type) {
      Building building;
      if ((building = (Building)MissionScreen.findUnit(2, type, this.teamIndex)) != null && building.state != 0) {

         return building;
      } else {
         if (building == null) {
            this.addGoal(type, type == 0);
         }

         return null;
      }
   }

   /**
    * True only when a command building exists and belongs to another team.
    */
   final boolean hasTarget() {
      if (MissionScreen.commandBuilding != null && !MissionScreen.commandBuilding.isTeam(this.teamIndex)) {
         return true;
      }

      return false;
   }

   private void addDefend(int type, boolean first) {
      this.defends = IsoView.concatArrays(this.defends, new int[]{type, 0}, first);
   }

   /**
    * levelRange changes only for levels below 1; higher levels keep the previous range.
    */
   final void setLevel(int level) {
      if (level < 1) {
         this.levelRange = Config.levelRanges[level];
      }

      this.level = level;
   }

   /**
    * Needs at least two bytes: byte 0 is the mode, and byte 1 equal to 1 grants priority.
    */
   public final void readState(byte[] state) {
      this.mode = state[0];
      this.hasPriority = state[1] == 1;
   }
}
