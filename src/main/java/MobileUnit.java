import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final class MobileUnit extends Entity {
   /**
    * The sprite animation for this unit.
    */
   private SpriteAnimation sprite;
   
   /**
    * The current movement step X value.
    */
   private int moveX;
   
   /**
    * The current movement step Y value.
    */
   private int moveY;
   
   public boolean inAttackWave;
   
   /**
    * Waypoints to walk for AI navigation.
    */
   private int[] path;
   
   /**
    * Current waypoint index.
    */
   private int pathIndex;
   
   /**
    * Direction the unit is facing.
    */
   private int facing;
   
   /**
    * The tile coordinates of the waypoint currently walked to.
    */
   private int targetX;
   private int targetY;
   
   /**
    * The last tile coordinates of the current path.
    */
   private int destX;
   private int destY;
   
   /** Waypoint queue */
   private Vector waypoints = new Vector();
   public int gatherKind;
   /** True when movement is forced */
   private boolean blocked;
   public boolean marked;
   public boolean rallyPending;
   /** Flag whenever unit is in a "selected group" */
   public boolean grouped;
   /**
    * The last unit tile id claimed by this unit, [0] column and [1] row.
    */
   public int[] lastTile = new int[2];
   
   private static GameEngine[] iconSet = new GameEngine[2];
   
   /**
    * Loads the sprite of a spawn grid entry, if there is one.
    * @param column The first index into the spawn grid.
    * @param row The second index into the spawn grid.
    */
   public static void loadSprite(int column, int row) {
      if (Config.unitAnims[column][row] == -1) {
         return;
      }
      
      GameEngine.loadSpriteFrame(Config.unitAnims[column][row], 0);
   }
   
   /**
    * Loads the sprites of all spawn grid entries with the given second index.
    * @param row The second index into the spawn grid.
    */
   public static void loadTypeSprites(int row) {
      for(int i = 0; i < Config.unitAnims.length; i++) {
         loadSprite(i, row);
      }
   }
   
   public static void loadIcons() {
      iconSet = IsoView.splitImage(
              new GameEngine(GameEngine.loadBytes(570753285)), 2);
   }
   
   public static void prepare() {
   }
   

   
   /**
    * Constructor.
    */
   public MobileUnit() {
      super(1);
      facing = 2;
      level = 0;
      footprint = 1;
      inAttackWave = false;
   }
   
   public static MobileUnit create(int type, int who) {
      int team = MissionScreen.civOf(who);
      
      if (Config.unitAnims[team][type] == -1) {
         return null;
      }
      
      MobileUnit u = new MobileUnit();
      u.unitType = type;
      u.team = who;
      u.level = team;
      u.sprite = new SpriteAnimation(Config.unitAnims[u.level][type], 0);
      u.col = -1;
      u.row = -1;
      u.facing = 2;
      u.setState(0);
      u.resetCell();
      u.gatherKind = -1;
      u.lastTile[1] = -1;
      u.lastTile[0] = -1;
      u.hp = u.getMaxHp();
      MissionScreen.unitCounts[u.team]++;
      MissionScreen.teamCounts[u.team]++;

      if (u.team == 0) {
         MissionScreen.typeCounts[u.unitType]++;
         MissionScreen.playerCount++;
      }
      
      return u;
   }
    
    /**
     * Moves this unit to a specific tile. This method instantly relocates 
     * the unit to the given coordinates and refreshes the sector mark.
     *
     * @param c The destination column.
     * @param r The destination row.
     */
    public final void moveTo(final int c, final int r) {
      if (isTeam(0)) {
         if (col != -1) {
            MissionScreen.setRangeMark(col, row, getSightRange(), false);
         }

         setCellPos(c, r);
         MissionScreen.setRangeMark(c, r, getSightRange(), true);
      }
      else {
         setCellPos(c, r);
      }

      step(6144, 6144);

      MissionScreen.setTileFlag(0, lastTile[0], lastTile[1], false);

      /* Claim the new tile mark unless something else already holds the cell */
      if (!cellTakenByOther()) {
         lastTile[0] = c;
         lastTile[1] = r;
         MissionScreen.setTileFlag(0, c, r, true);
      }
      else {
         lastTile[0] = -1;
         lastTile[1] = -1;
      }
   }

   
   /**
    * Draws this unit.
    * @param g The graphics context.
    */
   public final void render(final Graphics g) {
      if (!MissionScreen.isVisible(col,row)) {
         return;
      }

      int set = 0;
      if (unitType == 8) {
         set = 1;
      }

      if (marked) {
         iconSet[set].drawAnchored(
            g, screenPos[0], screenPos[1],
            3);
      }

      if (sprite != null) {
         sprite.paint(g, screenPos[0] , screenPos[1]);
      }

      drawHealth(g);
   }

   /**
    * Updates the unit.
    * @param deltaTime The time delta in which to update.
    */
   public final void update(int deltaTime) {
      int i = deltaTime;
      int j;
      /* Decrease remaining time until next available attack */
      if (attackDelay > 0) {
         attackDelay--;
      }

      if (retargetDelay > 0) {
         retargetDelay--;
      }
      
      /* Advance current animation if any */
      sprite.advance(i);

      switch(state) {
         case 0: {
            doNext();
            break;
         }
         case 1: {
            /* Get the destination pixel coordinates. */
            int mx = IsoView.tileCenterPixel(targetX);
            int my = IsoView.tileCenterPixel(targetY);

            /*
             * Check whether the unit has reached or passed the pixel
             * position of the current waypoint on both axes.
             */
            if (((moveX < 0 && gridX <= mx) ||
                (moveX > 0 && gridX >= mx) || (gridX == mx)) &&
                ((moveY < 0 && gridY <= my) || (moveY > 0 && gridY >= my) ||
                   (gridY == my))) {

                  /* Check if the path is empty */
                  if(path == null) {
                     stop();
                  }
                  else {
                     /* Continue with the next waypoint or finish the path */
                     j = path.length/2;
                     if(pathIndex > j - 1) {
                        if (waypoints.size() > 0) {
                           nextWaypoint();
                        }
                        else {
                           stop();
                        }
                     } else {
                        
                        /* Change the target to the next waypoint in the path */
                        int x = path[2 * pathIndex];
                        int y = path[2 * pathIndex + 1];
                        
                        if (!Entity.world.isPassable(x, y)) {
                           tryMove(destX, destY, false);
                        }
                        else if (y == destY && x == destX &&
                           MissionScreen.hasFlag(0, x, y)) {
                           stop();
                        }
                        else {
                           targetX = x;
                           targetY = y;
                           if (col != targetX ||  row != targetY) {
                              setFrame(MissionScreen.directionBetween(
                                 col, row, targetX, targetY));
                              setStep(
                                 IsoView.tileCenterPixel(targetX),
                                 IsoView.tileCenterPixel(targetY));
                           }
                        }
                        pathIndex++;
                     }

                     if (target != null && Config.stats[level][unitType][4] > 1) {
                        tryApproach(target);
                     }
                     
                     if (target != null && target.type == 1 &&
                        (targetCell[1] != target.row || targetCell[0] != target.col)) {
                        assign(target, true);
                     }
                  }
            }
            else {
               setStep(mx, my);
            }

            /* Mark and unmark visible range, if any */
            i = col;
            j = row;
            step(moveX, moveY);

            if (col == i && row == j) {
               break;
            }

            if (isTeam(0)){
               MissionScreen.setRangeMark(i, j, getSightRange(), false);
               MissionScreen.setRangeMark(col, row, getSightRange(), true);
            }
            break;
         }
         case 2: {
            doNext();
            break;
         }
         case 3: {
             if (sprite.isFinished()) {
               if (!isCampaignGeneral()) {
                  die();
               }
            }
            break;
         }

      }
      
      /* Time to recharge? */
      MobileUnit mobileUnit = this;
      j = getMaxHp();
      if ((mobileUnit.state == 0 || mobileUnit.unitType == 8 && !mobileUnit.isAlive()) && 
              mobileUnit.regenDelay > 0) {
         mobileUnit.regenDelay--;
         if (mobileUnit.regenDelay <= 0) {
            mobileUnit.hp = Math.min(j, mobileUnit.hp + 5);
            mobileUnit.damageFlash = 50;

            if (mobileUnit.hp < j) {
               mobileUnit.regenDelay = 40;
            }
         }
      }

      if (mobileUnit.isCampaignGeneral() && !mobileUnit.isAlive() && 
              mobileUnit.hp >= j/2) {
         MissionScreen.teamCounts[mobileUnit.team]++;
         mobileUnit.setState(0);
      }

      /* Flash? */
      if (mobileUnit.damageFlash > 0) {
         mobileUnit.damageFlash--;
      }
   }
   
   /**
    * Sets the state of this unit.
    * @param s The state.
    */
   public final void setState(final int s) {
      super.setState(s);
      MobileUnit mu = this;
         
      /* Set the unit orientation to face the attack target */
      if (mu.state == 2) {
         mu.setFrame(MissionScreen.directionBetween(
           mu.col, mu.row, mu.targetCell[0], mu.targetCell[1]));
      }

      updateFrame();
   }
   
   /**
    * Gets the cost of the unit.
    * @return The price.
    */
   public final int getPrice() {
      return Config.prices[unitType][level];
   }
   
   /**
    * Gets the name of the unit.
    * @return The name as a string.
    */
   public final String getName() {
      String name = "";
      
      if (unitType == 8) {
         switch (IsoView.mode) {
            case 4:
               name = GameEngine.getString(570360137);
               break;
            case 0:
               if (Config.altNameKeys[MissionScreen.levelIndex][level] != 0) {
                  name = GameEngine.getString(Config.altNameKeys[MissionScreen.levelIndex][level]);
               }
               else {
                  name = GameEngine.getString(570360144);
               }
               break;
            default:
               name = GameEngine.getString(Config.nameKeys[level][unitType]);
         }
      }
      else {
         name = GameEngine.getString(Config.nameKeys[level][unitType]);
      }
      
      return name;
   }
   
   /**
    * Gets the scale of the unit according to upgrades.
    * @param who The team the unit belongs to.
    * @param unitType The type identifier.
    * @param level The current level.
    * @return The scale value.
    */
   public static int scaleFor(int who, int unitType, int level) {
      return 100 + Config.hpBonus[who][unitType][level];
   }
   
   /**
    * Gets the total number of hitpoints for this unit, adjusted for possible
    * upgrade.
    * @return The hitpoints.
    */
   public final int getMaxHp() {
      return computeMaxHp(team, unitType);
   }
   
   /**
    * Gets the total number of hitpoints for a unit, adjusted for possible
    * upgrade.
    * @return The hitpoints.
    */
   public static int computeMaxHp(int who, int type) {
      int teamIndex = MissionScreen.civOf(who);
      int modeValue = IsoView.mode;
      int statIndex = type;

      if (type == 8) {
         statIndex = type + modeValue;
      }

      int baseHp = Config.stats[teamIndex][statIndex][0];
      return baseHp * scaleFor(MissionScreen.civOf(who),
              Config.typeIds[type], MissionScreen.upgradeLevels[who][Config.typeIds[type]])/100;
   }
   
   /**
    * Gets the range of the marks set around this unit.
    * @return The range.
    */
   private int getSightRange() {
      return Config.stats[level][unitType][5];
   }
   
   /**
    * Checks if the unit is not in its dying state.
    * @return True if alive, false otherwise.
    */
   public final boolean isAlive() {
      return state != 3;
   }
   
   /**
    * Gets the attack delay of this unit.
    * @return The delay.
    */
   public final int getAttackDelay() {
      return Config.stats[level][unitType][3];
   }
   
   /**
    * Gets the current offense value for this unit, adjusted for possible
    * upgrade.
    * @return The offense.
    */
   public final int getDamage() {
      return computeAttack(team, unitType);
   }
   
   /**
    * Gets the offense value for a unit of a type, adjusted for the
    * possible upgrade.
    *
    * @param who The team.
    * @param type The unit type.
    */
   public static int computeAttack(int who, int type) {
      int a = MissionScreen.civOf(who);
      int modeValue = IsoView.mode;
      int statIndex = type;

      if (type == 8) {
         statIndex = type + modeValue;
      }

      int baseDamage = Config.stats[a][statIndex][1];

      return baseDamage * (100 + Config.attackBonus[MissionScreen.civOf(who)]
              [Config.typeIds[type]][MissionScreen.upgradeLevels[who][Config.typeIds[type]]])/100;
   }
   

   
   /**
    * Gets the unit type.
    * @return The identifier.
    */
   public final int getKind() {
      return Config.typeIds[unitType];
   }
   
   /**
    * Attempts to move the unit to the given location. If an entity occupies
    * the tile, the unit is assigned to it when it can attack or gather it.
    * 
    * @param x The x position in tile space.
    * @param y The y position in tile space.
    * 
    * @param forced Set to true to flag the move as forced when the tile is
    * empty.
    */
   public final void tryMove(int x, int y, boolean forced) {
      if (!isAlive()) {
         return;
      }
      
      resetCell();
      Entity q = MissionScreen.entityAt(x, y);
      boolean matchAction = false;
      gatherKind = -1;
      
      if (q == null) {
         planPath(x, y);
         if (forced) {
            blocked = true;
         }
         return;
      }
      
      Entity p = q;
      MobileUnit unit = this;
      
      if (p.type == 2 && p.unitType == 11) {
         matchAction = false;
      }
      else if (!p.isTile()) {
         matchAction = unit.getDamage() > 0 && !unit.isSameSide(p.team);
      }
      else {
         matchAction = unit.unitType == 0;
      }
      MobileUnit mobileUnit = this;
      if (matchAction) {
         mobileUnit.assign(q, true);
      } else {
         mobileUnit.planPath(x, y);
      }

   }

   /**
    * Assigns a new target to the unit.
    * @param q The new target.
    * @param usePath Whether the fallback search starts at the target instead
    * of the unit.
    */
   public final void assign(Entity q, final boolean usePath) {
      int tx1 = q.col;
      int ty1 = q.row;
      int[] path = null;
      
      if (q.type == 2) {
         MobileUnit u =  this;
         path = Entity.world.findPath(u, (Building) q, false);
         tx1 = path[0];
         ty1 = path[1];
      }

      target = q;
      targetCell[0] = tx1;
      targetCell[1] = ty1;

      if (q.isTile()) {
         gatherKind = ((TileSprite) q).resourceKind;
      }

      MobileUnit mobileUnit = this;
      MobileUnit mapUnit;

      if (Config.stats[mobileUnit.level][mobileUnit.unitType][4] > 1) {
         if (tryApproach(q)) {
            return;
         }

         /* Path elements to reach the target */
         path = new int[]{tx1, ty1};
      }
      else if (q.type == 2) {
         mapUnit = this;
         path = Entity.world.findPath(mapUnit, (Building) mapUnit.target, true);
      }
      else {
         // Path to simply empty neighbour cells as goal
         mapUnit = this;
         int bx = tx1;
         int by = ty1;
         int bestDist = Integer.MAX_VALUE;
         int bestRow = -1;
         int bestCol = -1;

         // scan the cells around the target cell
         for(int r = by - 1; r <= by + 1; r++) {
            for(int c = bx - 1; c <= bx + 1; c++) {

               // Accept empty cell or last tile unit was in
               if ((r != mapUnit.lastTile[1] || c != mapUnit.lastTile[0]) &&
                  (!Entity.world.isPassable(c, r) || Entity.world.isBlocked(c, r))) {
                  continue;
               }

               int dist = Math.abs(mapUnit.row - r) +
                  Math.abs(mapUnit.col - c);

               if(dist < bestDist) {
                  bestDist = dist;
                  bestRow = r;
                  bestCol = c;
               }


            }
         }

         // set goal
         path = bestRow == -1 ? null : new int[]{bestCol, bestRow};
      }

      if (path != null && (path[0] == -1 || path[1] == -1)) {
         path = null;
      }

      if (path != null) {
         planPath(path[0], path[1]);
         return;
      }

      if (usePath) {
         // look for a free tile near the target
         path = Entity.world.findPath(tx1, ty1, 0, -1, 48, null);
      }
      else {
         resetCell();
         path = Entity.world.findPath(col, row, 1, -1, 48, null);
      }

      if (path == null) {
         resetCell();
         stop();
         return;
      }

      planPath(path[0], path[1]);

   }
   
   /**
    * Stops the unit from walking or performing other activities.
    */
   private void stop() {
      setState(0);
      path = null;
      moveX = 0;
      moveY = 0;
      boolean changed = false;

      if (blocked) {
         blocked = false;
      }

      if (cellTakenByOther()) {
         changed = true;

         if (target != null) {
            assign(target, false);
         }
         else {
            int[] p = Entity.world.findPath(col, row, 1, -1, 48, null);
            if (p != null) {
               planPath(p[0], p[1]);
            }
         }
      }

      if (!changed) {
         lastTile[0] = col;
         lastTile[1] = row;
         MissionScreen.setTileFlag(0, col, row, true);
      }
      
   }
   
   /**
    * State action.
    */
   private void doNext() {
      if (canAttack()) {
         /* Look for a target first */
         if (target == null) {
            tryAttack(true);
            return;
         }
         
         MobileUnit mobileUnit = this;

         if (mobileUnit.attackDelay > 0) {
            return;
         }
         
         if (!mobileUnit.target.isAlive()) {
            mobileUnit.resetCell();
            mobileUnit.stop();
            return;
         }

         // check attack range
         if (!MissionScreen.canAct(this, mobileUnit.target,
            Config.stats[mobileUnit.level][mobileUnit.unitType][4])) {
            mobileUnit.assign(mobileUnit.target, true);
            return;
         }
         
         if (mobileUnit.state != 2) {
            mobileUnit.setState(2);
         }
         else {
            mobileUnit.sprite.reset();
         }
         
         mobileUnit.resetAttackDelay();
         
         Entity p = mobileUnit.target;
         MobileUnit unit = this;

         int bdmg = Config.counterBonus[unit.level][unit.unitType][p.getKind()];
         if (bdmg > 0) {
            bdmg = (unit.getDamage()*(bdmg + 100))/100;
         }
         else {
            bdmg = unit.getDamage();
         }

         p.takeDamage(mobileUnit, bdmg);
         mobileUnit.playSound();
      
      }
      else if (unitType == 0) {
         
         /* Look for a tile first */
         if (target == null) {
            tryAttack(true);
            return;
         }
         
         MobileUnit u =  this;
         
         if (u.attackDelay > 0) {
            return;
         }

         // check attack range
         if (!MissionScreen.canAct(this, u.target,
            Config.stats[u.level][u.unitType][4])) {
            u.assign(u.target, true);
            return;
         }
         
         TileSprite tile = (TileSprite) u.target;
         int i = 3;

         // Extra yield depending on the team's stats
         if (MissionScreen.buildingStates[u.team][2] == 2) {
            i += Config.extraYield[u.level][tile.resourceKind];
         }

         if (u.isTeam(0) == false) {
            TowerAi a = MissionScreen.ais[u.team];
            int o = i;
            int x = tile.resourceKind;

            if (x != -1) {
               a.spent[x] = Math.max(0, a.spent[x] - o);
            }
         }
         
         /* Credit the gathered amount to the team */
         MissionScreen.addResource(u.team, tile.resourceKind, i);
         
         tile.amount -= i;
         
         u.resetAttackDelay();

         if (u.state != 2) {
            u.setState(2);
         }
         else {
            u.sprite.reset();
         }
         
         // Set next frame
         if (tile.amount > 0) {
            switch(tile.unitType) {
               case 1:
               case 7: {
                  tile.setAnim(2);
                  break;
               }
               case 3: {
                  tile.setAnim(9);
                  break;
               }
               case 5: {
                  tile.setAnim(10);
                  break;
               }
               case 8: {
                  tile.setAnim(11);
                  break;
               }
            }

            /* Refresh the map */
            Entity.world.refresh();

         }
         else {
            tile.die();
            u.resetCell();
            u.stop();
         }
      }
   }
   
   /**
    * Handles a target that is already within attack range.
    * @return True if the unit stopped or was sent to a new tile.
    */
   private boolean tryApproach(Entity target) {
      MobileUnit mobileUnit = this;

      // Target already within range?
      if (!MissionScreen.canAct(this, target,
         Config.stats[mobileUnit.level][mobileUnit.unitType][4])) {
         return false;
      }
    
      if (!mobileUnit.cellTakenByOther()) {
         mobileUnit.stop();
         return true;
      }
     
      // Try path to a position near the target
      int[] p = Entity.world.findPath(
        target.col, target.row, 1, -1, 48, null);

      if (p == null) {
         return false;
      }

      mobileUnit.planPath(p[0], p[1]);
      return true;
   }
   
   /**
    * Applies a new move movement step in which the pixel movement coordinates
    * are set so that they can later be transformed into tile movement and
    * actual movement can be performed.
    * @param x The target X position in pixels.
    * @param y The target Y position in pixels.
    */
   private void setStep(final int x, final int y) {
      Entity e = this;
      int speed = Config.stats[e.level][e.unitType][2];
      int dx = x - gridX;
      int dy = y - gridY;

      // slow down diagonal movement
      if (dx != 0 && dy != 0) {
         speed = speed*10/14;
      }

      moveX = IsoView.clampSign(dx, speed);
      moveY = IsoView.clampSign(dy, speed);
   }
   
   /**
    * Recalculate waypoints to reach the destination.
    * @param destX The destination column.
    * @param destY The destination row.
    */
   public final void planPath(final int destX, final int destY) {
      int ax = col;
      int ay = row;

      // flush path
      waypoints.removeAllElements();

      // Setup position and vector informations
      int x = IsoView.tileToPixel(ax);
      int y = IsoView.tileToPixel(ay);
      int destinationX = IsoView.tileToPixel(destX);
      int destinationY = IsoView.tileToPixel(destY);
      int distM = destinationX - x;
      int distV = destinationY - y;
      final int SEGMENT_SIDE = 430080;

      int j = IsoView.scaleToTile(Math.max(Math.abs(distM), Math.abs(distV)),
         SEGMENT_SIDE) >> 8;
      int segments = j + 1;
      int xDiff = 0;
      int yDiff = 0;
      int i;
      int stepX;
      int stepY;
      int k;

      if (segments > 0) {
         stepX = distM / segments;
         stepY = distV / segments;

         for (i = 0; i < segments; i++) {
            k = x;
            int l = y;
            xDiff += stepX;
            yDiff += stepY;
            k = k + xDiff >> 8;
            k = k / 48;

            l = l + yDiff >> 8;
            l = l / 48;

            // If the waypoint is not usable, use the closest usable point instead
            int[] p;
            if (!Entity.world.isPassable(k, l)) {
               p = Entity.world.findPath(k, l, 0, -1, 500, null);
               if (p != null) {
                  k = p[0];
                  l = p[1];
               }
            }

            waypoints.addElement(new int[]{k, l});
         }
      }
      else {
         // default to direct request
           waypoints.addElement(new int[]{destX, destY});
      }

      nextWaypoint();
   }

   /**
    * Moves this unit to the next waypoint in the waypoint queue.
    */
   private void nextWaypoint() {
      int[] next = (int[]) waypoints.elementAt(0);
      waypoints.removeElementAt(0);

      int p[] = Entity.world.findRoute(col, row, next[0], next[1], -1);
      MobileUnit mobileUnit = this;
      mobileUnit.path = p;

      // Ignore move requests from dead units
      if (!mobileUnit.isAlive()) {
         return;
      }
      else if (mobileUnit.path == null) {
         return;
      }

      mobileUnit.pathIndex = 0;
      mobileUnit.destX = p[p.length - 2];;
      mobileUnit.destY = p[p.length - 1];

      mobileUnit.targetX = p[0];
      mobileUnit.targetY = p[1];
      mobileUnit.setFrame(
         MissionScreen.directionBetween(
            mobileUnit.col, mobileUnit.row, mobileUnit.targetX, mobileUnit.targetY));

      if (mobileUnit.state != 1) {
         mobileUnit.setState(1);
         // Release the tile mark held while standing
         if (mobileUnit.lastTile[1] != -1) {
            MissionScreen.setTileFlag(0,
               mobileUnit.col, mobileUnit.row, false);
            mobileUnit.lastTile[1] = -1;
            mobileUnit.lastTile[0] = -1;
         }
      }
   }
   
   /**
    * Changes the active sprite frame.
    * @param f The frame number.
    */
   private void setFrame(final int f) {
      if (facing != f) {
         facing = f;
         updateFrame();
      }
   }
   
   /**
    * Updates the frame.
    */
   private void updateFrame() {
      /* Update direction to new one */
      switch(state) {
         case 0: {
            sprite.start(Config.idleFrames[Config.typeIds[unitType]][facing][0], true);
            sprite.setTransform(Config.idleFrames[Config.typeIds[unitType]][facing][1]);
            break;
         }
         case 1: {
            sprite.start(Config.walkFrames[Config.typeIds[unitType]][facing][0], true);
            sprite.setTransform(Config.walkFrames[Config.typeIds[unitType]][facing][1]);
            break;
         }
         case 2: {
            sprite.start(Config.attackFrames[Config.typeIds[unitType]][facing][0], false);
            sprite.setTransform(Config.attackFrames[Config.typeIds[unitType]][facing][1]);
            break;
         }
         case 3: {
            sprite.start(3, false);
            sprite.setTransform(0);
            break;
         }
      }
   }
   
   /**
    * Checks if this unit can be controlled by the player.
    * @return True if so, false otherwise.
    */
   public final boolean isControllable() {
      return canAttack() && !(IsoView.mode == 4 && (unitType == 8)) ;
   }
   
   /**
    * Checks if this unit is an idle type 0 unit of the player.
    * @return True if so, false otherwise.
    */
   public final boolean isHomeIdle() {
      return team == 0 && unitType == 0 && state == 0;
   }
   
   /**
    * Checks if something else holds the unit's cell.
    * @return True if the cell is taken and not by this unit's last claim, false otherwise.
    */
   private boolean cellTakenByOther() {
      return MissionScreen.hasFlag(0, col, row) &&
         (row != lastTile[1] || col != lastTile[0]);

   }

   /**
    * Links this unit to the selected group.
    * @param k Set if the unit must be of type id as in group the selection.
    * @return Whether new units where found.
    */
   public final boolean linkGroup(boolean k) {
      boolean newLinks = false;
      int type0 = unitType == 0 ? 1 : 0;
      int type1;

      if (gatherKind == -1) {
         type1 = 0;
      } else {
         type1 = 1;
      }

      for (int i = 0; i < MissionScreen.units.length; i++) {
         MobileUnit unit = MissionScreen.units[i];

         if (unit == null || unit.team != team || unit == this ||
                 !unit.isAlive() || unit.grouped) {
            continue;
         }

         if (!MissionScreen.canAct(unit, this, 2)) {
            continue;
         }

         int type2;
         int type3;

         if (unit.unitType == 0) {
            type2 = 1;
         }
         else {
            type2 = 0;
         }

         if (unit.gatherKind == -1) {
            type3 = 0;
         }
         else {
            type3 = 1;
         }

         if ((!k || unit.unitType == unitType) && type0 == type2 &&
                 (type0 == 0 || type1 == type3)) {
            grouped = true;
            if (!unit.marked) {
               newLinks = true;
            }
            unit.marked = true;
            newLinks |= unit.linkGroup(k);
         }
      }

      return newLinks;
   }
   
   /**
    * Applies actions onto death.
    */
   public final void onKilled() {
      setState(3);

      MissionScreen.teamCounts[team]--;

      if (team == 0) {
         if (marked) {
            marked = false;
            MissionScreen.updateSoftKeys();
         }
      }
      else {
         // Reset attack target if eliminated
         TowerAi a = MissionScreen.ais[team];
         int ne = 0;
         for (int i = 0; i < TowerAi.units.length; i++) {
            if (TowerAi.units[i] == null) {
               continue;
            } else if (a.canAttack(TowerAi.units[i])) {
               ne++;
            }
         }

         // Clear the target when none is left
         if (ne == 0) {
            a.targetRow = -1;
            a.targetCol = -1;
         }
      }

   }
   
   /**
    * Makes sure this unit dies and performs all the required tasks
    * related to this event.
    */
   public final void die() {
      MissionScreen.addUsedSupply(team, -Config.stats[level][unitType][8]);

      MissionScreen.unitCounts[team]--;

      if (team == 0) {
         MissionScreen.typeCounts[unitType]--;
         MissionScreen.lostCount++;
         MissionScreen.setRangeMark(col, row, getSightRange(), false);
      } else if (MissionScreen.getSide(team) != MissionScreen.getSide(0)) {
         MissionScreen.enemyLostCount++;
      }
      
      if (lastTile[1] != -1) {
         MissionScreen.setTileFlag(0, lastTile[0], lastTile[1], false);
      }

      super.die();
   }
   
   /**
    * Looks for something to work on. Type 0 units return to a tile of the
    * remembered kind; other units pick a new target and, unless the range
    * check is skipped, only take it when it is within range.
    * 
    * @param forceAction Set if attack should be forced.
    */
   private void tryAttack(boolean forceAction) {
      
      if (aiDelay > 0) {
         aiDelay--;
         return;
      }

      aiDelay = 10;

      /* Try revert back to target */
      if (unitType == 0) {
         if (gatherKind != -1) {
            /* Go back to complete target */
            int p[] = Entity.world.findPath(
               col, row, 2, -1, isEnemy() ? 500 : 48, new int[]{gatherKind});
            TileSprite s = p != null ? MissionScreen.tileAt(p[0], p[1]) : null;
            if (s != null) {
               assign(s, true);
               return;
            }

            gatherKind = -1;

            if (isTeam(0)) {
               MissionScreen.showMessageAt(
                  GameEngine.getString(570360352), col, row);
            }
         }
         return;
      }

      if (!canAttack()) {
         return;
      }

      Entity foundTarget = findNearestEnemy();

      // outta targets
      if (foundTarget == null) {
         return;
      }

      int criterion = -1;

      /* Aggressive units skip the range check while their region pursues a target. */
      if (isEnemy()) {
         MobileUnit u = this;

         boolean supportMode = MissionScreen.ais[u.team].mode ==
                 0 &&
                 MissionScreen.ais[u.team].targetRow != -1 &&
                 u.unitType != 8;


         if (!supportMode || MissionScreen.commandBuilding != null) {
            criterion =
                    Math.max(Config.stats[level][unitType][4], getSightRange());
         }
      }
      else {
         criterion =
                 Math.max(Config.stats[level][unitType][4], getSightRange());
      }

      // Only allow attack within range, if specified
      if (criterion != -1 && !MissionScreen.canAct(
         this, foundTarget, criterion)) {
         return;
      }

      assign(foundTarget, true);

      
   }
}
