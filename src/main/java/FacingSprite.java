/*
 * Draws an entity through a two-direction animation: render starts the animation chosen by level
 * and facing in states 0 and 1, restarts it in state 2, and paints it only while visible.
 */
import javax.microedition.lcdui.Graphics;

final class FacingSprite extends Entity {

   int speed;

   private int facing;

   public boolean visible;

   private SpriteAnimation sprite = new SpriteAnimation(26, 0);

   public FacingSprite() {
      super(0);
      this.setState(0);
   }

   public final void render(Graphics g) {
      switch(super.state) {
      case 0:
      case 1:
         // Level 1 with facing 0 picks animation 1, and facing 1 picks animation 2.
         this.sprite.start((super.level << 1) + facing - 1, false);
         break;
      case 2:
         this.sprite.restart();
      }
      if (this.visible) {
         this.sprite.paint(g, super.screenPos[0], super.screenPos[1]);
      }

   }

   public final void setFacing(boolean forward) {
      this.facing = forward ? 0 : 1;
   }

   public final void setState(int state) {
      this.visible = true;
      this.facing = 0;
      super.level = 1;
      switch(state) {
      case 1:
         this.speed = 100;
         break;
      }

      super.state = state;
   }
}
