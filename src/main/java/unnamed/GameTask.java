/*
 * Timer task whose run repaints the game field by calling the screen's repaintField once per tick.
 */
package unnamed;

import java.util.TimerTask;

import moving.GameController;

public class GameTask extends TimerTask {
   
   public GameScreen canvas;
   
   
   public GameTask(GameController parent,GameScreen canvas) {
      this.canvas = canvas;
   }

   public final void run() {
      canvas.repaintField();
   }
   
}
