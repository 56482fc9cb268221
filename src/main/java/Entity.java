/*
 * Base for every map object, holding team, hp, position and combat timers that subclasses drive
 * from their update loops. Buildings pass type 2, and isTile treats type 3 as a TileSprite.
 * Shared code handles nearest-enemy search, footprint-aware distance, damage with ally alerts, and
 * health bar drawing. Subclasses supply max hp, damage, attack delay, names and kill handling.
 * Static cooldowns are counted down by tickTimers and cleared by resetCounters, and world is the
 * MissionScreen used for callbacks.
 */
import javax.microedition.lcdui.Graphics;

public class Entity implements Config {
   public int type;
   public int unitType;
   public int team;
   public int level;
   public int state;
   public int hp;
   /**
    * Set to 40 on each hit; the subclass counts it down to start regeneration.
    */
   public int regenDelay;
   public int damageFlash;
   protected int attackDelay;
   protected int aiDelay;
   protected int retargetDelay;
   public int gridX;
   public int gridY;
   public int[] targetCell = new int[2];
   public boolean hovered = false;
   public int footprint;
   /**
    * Drawing order, computed in setPosition from the grid sum.
    */
   int sortKey;
   public int[] screenPos = new int[2];
   public int col;
   public int row;
   public Entity target;
   private static int instances = 0;
   public static MissionScreen world;
   /**
    * Throttles the under-attack message to one per 8000 units of elapsed time.
    */
   private static int attackAlertCooldown;
   private static int alertCooldown;

   public static void resetCounters() {
      instances = 0;
      attackAlertCooldown = 0;
      alertCooldown = 0;
   }

   public Entity(int type) {
      this.type = type;
      ++instances;
      this.hovered = false;
      this.regenDelay = 0;
      this.damageFlash = 0;
      this.retargetDelay = 0;
   }

   public final boolean isTile() {
      return this.type == 3 && ((TileSprite)this).resourceKind != -1;
   }

   public final boolean isCampaignGeneral() {
      return this.type == 1 && this.unitType == 8 && IsoView.mode == 0;
   }

   public void setState(int state) {
      this.state = state;
   }

   /**
    * Draws a 12-pixel bar centred on x, with at least 1 pixel filled; 25 percent fills 3 pixels.
    */
   public static void drawBar(Graphics g, int x, int y, int percent, int color) {
      x -= 6;
      g.setColor(0);
      g.fillRect(x, y, 12, 2);
      g.setColor(color);
      g.fillRect(x, y, Math.max(1, percent * 12 / 100), 2);
   }

   public final void drawHealth(Graphics g) {
      // Shown for a fainted campaign general, a hovered own entity, the highlighted entity, or a
      // building under construction.
      if (this.isCampaignGeneral() && !this.isAlive() || this.isTeam(0) && this.hovered || this == MissionScreen.highlightedEntity || this.type == 2 && this.state == 0) {
         int maxHp = this.getMaxHp();
         int color;
         // Colour goes by thirds of max hp; with max 900, hp 250 takes the first colour and hp 500
         // the second.
         if (this.hp < maxHp / 3) {
            color = 16711680;
         } else if (this.hp < (maxHp << 1) / 3) {
            color = 16776960;
         } else {
            color = 5064382;
         }

         int percent = 100 * this.hp / maxHp;
         drawBar(g, this.screenPos[0], this.screenPos[1] - this.getBarHeight(), percent, color);
      }
   }

   public void draw(Graphics g) {
   }

   public int getBarHeight() {
      return 0;
   }

   public String getName() {
      return null;
   }

   private void setPosition(int x, int y) {
      this.gridX = x;
      this.gridY = y;
      this.col = IsoView.pixelToTile(x);
      this.row = IsoView.pixelToTile(y);
      IsoView.tileToScreen(x, y, this.screenPos);
      // buildings and tile sprites are drawn above other entities on the same spot
      if (this.type == 2) {
         // Buildings add footprint * 48 << 8, which is 24576 for footprint 2, and type 3 adds
         // 12288, so both sort after plain entities at the same grid sum.
         this.sortKey = this.gridX + this.gridY + (this.footprint * 48 << 8);
      } else if (this.type == 3) {
         this.sortKey = this.gridX + this.gridY + 12288;
      } else {
         this.sortKey = this.gridX + this.gridY;
      }

   }

   public final void setCellPos(int cellX, int cellY) {
      this.setPosition(IsoView.tileToPixel(cellX), IsoView.tileToPixel(cellY));
   }

   public final void step(int dx, int dy) {
      this.setPosition(this.gridX + dx, this.gridY + dy);
   }

   public final boolean isTeam(int team) {
      return this.team == team;
   }

   public final boolean isSameSide(int team) {
      return MissionScreen.getSide(this.team) == MissionScreen.getSide(team);
   }

   public int getMaxHp() {
      return 1000;
   }

   public int getKind() {
      return 0;
   }

   public int getDamage() {
      return 100;
   }

   public final void resetAttackDelay() {
      this.attackDelay = this.getAttackDelay();
   }

   public int getAttackDelay() {
      return 0;
   }

   public final int distanceTo(Entity other) {
      return this.distanceToward(other.col, other.row, other.footprint);
   }

   /**
    * Moves each point toward the other by at most its own size minus 1, so the distance is
    * measured between the nearest edges. For example, own x 5 with footprint 2 and target x 9
    * gives 6.
    */
   public final int distanceToward(int x, int y, int size) {
      int ownX = this.col;
      int ownY = this.row;
      int ownExtent = this.footprint - 1;
      --size;
      // measure between the closest cells of both footprints
      if (ownX < x) {
         ownX += Math.min(ownExtent, x - ownX);
      } else {
         x += Math.min(size, ownX - x);
      }

      if (ownY < y) {
         ownY += Math.min(ownExtent, y - ownY);
      } else {
         y += Math.min(size, ownY - y);
      }

      return MissionScreen.distance(ownX, ownY, x, y);
   }

   public final boolean isEnemy() {
      return this.team != 0;
   }

   public final Entity findNearestEnemy() {
      return this.findNearestOpponent(this.team);
   }

   /**
    * Scans units first and then buildings, keeping the earlier candidate on a tie. In mode 4,
    * enemy teams see type 8 units at a third of their distance, and type 11 buildings are never
    * chosen.
    */
   public final Entity findNearestOpponent(int ownTeam) {
      Entity nearest = null;
      int bestDistance = Integer.MAX_VALUE;

      for(int i = 0; i < MissionScreen.units.length; ++i) {
         Entity candidate;
         if ((candidate = MissionScreen.units[i]) != null && candidate.isAlive() && !candidate.isSameSide(ownTeam)) {
            int distance = this.distanceTo(candidate);
            if (IsoView.mode == 4 && this.isEnemy() && candidate.unitType == 8) {
               distance /= 3;
            }

            if (nearest == null || distance < bestDistance) {
               nearest = candidate;
               bestDistance = distance;
            }
         }
      }

      for(int i = 0; i < MissionScreen.buildings.length; ++i) {
         Entity candidate;
         if ((candidate = MissionScreen.buildings[i]) != null && candidate.isAlive() && !candidate.isSameSide(ownTeam) && candidate.unitType != 11) {
            int distance = this.distanceTo(candidate);
            if (nearest == null || distance < bestDistance) {
               nearest = candidate;
               bestDistance = distance;
            }
         }
      }

      return nearest;
   }

   public final boolean canAttack() {
      return this.getDamage() > 0;
   }

   /**
    * Idle attackers of the same team within 2 of this entity each attack their own nearest enemy,
    * which need not be the attacker.
    */
   private void callAllies() {
      for(int i = 0; i < MissionScreen.units.length; ++i) {
         MobileUnit ally;
         if ((ally = MissionScreen.units[i]) != null && ally.isTeam(this.team) && ally.canAttack() && ally.isAlive() && ally.target == null) {
            Entity enemy;
            if (MissionScreen.canAct(ally, this, 2) && (enemy = ally.findNearestEnemy()) != null) {
               ally.assign(enemy, true);
            }
         }
      }

   }

   /**
    * hp is clamped at 0. A non-zero team alerts allies at most once per 20 retargetDelay ticks.
    * Death calls onKilled; otherwise the flash and regeneration timers restart.
    */
   public final void takeDamage(Entity attacker, int damage) {
      this.hp -= damage;
      if (this.hp < 0) {
         this.hp = 0;
      }

      if (this.team == 0 && attackAlertCooldown <= 0 && attacker != null) {
         attackAlertCooldown = 8000;
         MissionScreen.showMessageAt(GameEngine.getString(570360110), this.col, this.row);
      }

      if (this.team != 0 && this.retargetDelay <= 0) {
         if (this.type == 2) {
            this.callAllies();
         } else if (this.type == 1) {
            this.callAllies();
         }

         this.retargetDelay = 5 * 4;
      }

      if (this.hp <= 0) {
         this.onKilled();
      } else {
         this.regenDelay = 5 * 8;
         this.damageFlash = 5 * 10;
      }
   }

   public void onKilled() {
   }

   public void die() {
      MissionScreen.removeEntity(this);
   }

   public boolean isAlive() {
      return true;
   }

   public final void playSound() {
      if (this.type == 1) {
         int count;
         if ((count = Config.attackSounds[this.level][this.unitType].length) > 0) {
            // The sound index comes from GameEngine.randomBelow(count).
            MissionScreen.playSound(Config.attackSounds[this.level][this.unitType][GameEngine.randomBelow(count)], false);
         }
      } else {
         MissionScreen.playSound(0, false);
      }

   }

   public final void resetCell() {
      this.target = null;
      this.targetCell[0] = -1;
      this.targetCell[1] = -1;
   }

   public static void tickTimers(int elapsed) {
      if (alertCooldown > 0) {
         alertCooldown -= elapsed;
      }

      if (attackAlertCooldown > 0) {
         attackAlertCooldown -= elapsed;
      }

   }
}
