import javax.microedition.lcdui.Graphics;

/**
 * Game timer display.
 */
final class TimerDisplay implements Config {
   
   /**
    * The time in milliseconds.
    */
   int time;
   
   /**
    * Timer display
    */
   private String label;
   
   /**
    * The timer visibility flag.
    */
   boolean visible = false;
   
   /**
    * The hud image bank.
    */
   static ImageBank hud;
   
   /**
    * Sets the display time.
    * @param t The time in milliseconds.
    */
   private void setTime(int t) {
      if (t < 0) {
         t = 0;
      }

      /* Blink the label during the last ten seconds */
      if (t < 10000 && t/200%2 == 0) {
         label = "";
      }
      else {
         int sec = t/1000;
         int mins = sec/60;
         sec %= 60;
         String s = mins + ":";
         s = sec < 10 ? s + "0" : s;
         label = s + sec;
      }

      time = t;
   }
   
   /**
    * Adds time to this timer.
    * @param more The time in milliseconds.
    */
   public final void addTime(int more) {
      setTime(time + more);
   }
   
   /**
    * Paints the timer.
    * @param g The graphics context.
    */
   public final void paint(Graphics g) {
      if (!visible) {
         return;
      }

      hud.drawString(g, label);
   }
   
   /**
    * Displays the timer.
    * @param time The time in milliseconds.
    */
   public final void showTime(int time) {
      setTime(time);
      visible = true;
   }
}
