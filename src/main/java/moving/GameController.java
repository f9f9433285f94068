package moving;

import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameScreen;
import unnamed.GameTask;
import unnamed.HighScores;
import unnamed.Settings;
import unnamed.SoundManager;

/**
 * The MIDlet. It owns the screens and commands, and it starts, pauses and tears down the game loop
 * and the stores.
 */
public class GameController extends MIDlet implements CommandListener {

    public Command restartCommand,menuCommand,cancelCommand,okCommand,backCommand;
    public GameScreen gameCanvas;
    public boolean paused;
    public Timer timer;
    public GameTask gameTask;
    public long score;
    public int rank;
    public StringItem scoreItem;
    public TextField nameField;
    public Display display;
    public List menuList;
    public Form highScoreForm, resetForm;
    public SoundManager audio = null;
    
    public StringItem resetPrompt;

    /**
     * The order must match the case numbers in the menu switch in commandAction: index 0 toggles
     * music and index 6 exits.
     */
    public static final String menuItems [] = {
        "Toggle music", "Toggle effects","Highscores","Reset Highscores","Instructions", "About", "Exit"
    };

    /**
     * This only builds objects. Stores, listeners and sounds are wired up in startApp on the first
     * start.
     */
    public GameController() {
        paused = false;
        
        //  init all our most needed stuff
        restartCommand = new Command("(Re)Start", Command.OK, 10);
        menuCommand = new Command("Menu", Command.SCREEN, 10);

        //  high score entry stuff
        okCommand = new Command("Ok", Command.OK, 10);
        backCommand = new Command("Back", Command.OK, 10);
        cancelCommand = new Command("Cancel", Command.CANCEL, 10);

        scoreItem = new StringItem(null, null);
        nameField = new TextField("Please enter your name: ", null, 10, TextField.ANY);

        menuList = new List("Don't Stop Moving!", List.IMPLICIT);
        highScoreForm = new Form("* New Highscore! *");

        resetForm = new Form("Reset highscores");
        resetPrompt = new StringItem(null, "\nReset the highscores?");
        display = Display.getDisplay(this);

        //  init our two cores
        audio = SoundManager.getInstance();
        gameCanvas = new GameScreen(this);
    }

    public final void startApp() throws MIDletStateChangeException {
        System.out.println("startApp called");

        try {
            //  pauseApp frees the sounds, so every start loads them
            if (audio != null)
                audio.loadSounds();

            // paused is false only before the first pauseApp, so screens, stores and listeners are
            // set up once. A resume only restarts the title music and the clock before rescheduling
            // the task.
            if (!paused) {  //  set everything up only on the first start

                //  init the settings system
                Settings.load();

                //  apply the saved switches, before the title asks for its music
                if (audio != null) {
                    audio.setSfxEnabled(Settings.effectsOn);
                    audio.setMusicEnabled(Settings.musicOn);
                }

                if (gameCanvas != null) {
                    gameCanvas.setup();
                    gameCanvas.addCommand(restartCommand);
                    gameCanvas.addCommand(menuCommand);
                    gameCanvas.setCommandListener(this);
                    display.setCurrent(gameCanvas);
                    gameCanvas.repaint();
                }

                //  init menu list items
                for (int i = 0; i < menuItems.length; i++)
                    menuList.append(menuItems[i], null);
                menuList.addCommand(backCommand);
                menuList.setCommandListener(this);

                //  ensure the highscores have data
                HighScores.resetDefaults();

                //  load the highscores
                HighScores.load();

                //  init new highscore handling
                highScoreForm.append(scoreItem);
                highScoreForm.append(nameField);
                highScoreForm.addCommand(okCommand);
                highScoreForm.setCommandListener(this);

                resetForm.append(resetPrompt);
                resetForm.addCommand(okCommand);
                resetForm.addCommand(cancelCommand);
                resetForm.setCommandListener(this);

                timer = new Timer();
            } else if (audio != null && gameCanvas.state == GameScreen.STATE_STOP) {
                audio.setMusicPlaying(true);    //  resume the title music
            }
            // A cancelled TimerTask cannot be scheduled again, so every start or resume needs a
            // new GameTask on the same timer.
            gameTask = new GameTask(this, gameCanvas);
            // The first repaint comes after 100 ms, then one every 60 ms.
            timer.schedule(gameTask, 100, 60);
            gameCanvas.resumeGame();
           
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the ticks and frees sound but keeps the timer, which startApp reuses on resume.
     */
    public final void pauseApp() {
        System.out.println("pauseApp called");

        try {
            if (audio != null)
                audio.release();
            if (gameTask != null) {
                gameTask.cancel();
                gameTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        paused = true;
        gameCanvas.paused = true;
    }

    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        try {
            //  save our settings to the RMS
            Settings.musicOn = audio.isMusicEnabled();
            Settings.effectsOn = audio.isSfxEnabled();
            if (gameTask != null) {
                gameTask.cancel();
                gameTask = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            gameCanvas.quitGame();
            if (audio != null)
                audio.release();
            
            // Each store is saved and then closed.
            HighScores.save();
            HighScores.close();
            Settings.save();
            Settings.close();

            display.setCurrent(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects HighScores.scores sorted highest first. A rank of -1 means no entry.
     */
    public final void checkHighScore(long score) {
        //  Check to see if they got a new high score that
        //  warrants displaying the input form

        int newRank = -1;
        for (int i = 0; i < HighScores.scores.length; i++) {
            // The test is strictly greater, so a tie ranks below the existing entry. With 500,
            // 400, 300, 200, 100 a score of 400 gets rank 2.
            if (score > HighScores.scores[i]) {
                newRank = i;    //  found where the new score belongs
                break;
            }
        }
        
        rank = newRank;    //  store the rank
        if (newRank != -1) {

            this.score = score;
            scoreItem.setLabel("Score: ");
            scoreItem.setText(String.valueOf(score));

            nameField.setString(Settings.playerName);
            display.setCurrent(highScoreForm);

        } else Settings.showThanksAlert(display, score);      //  thank them
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (displayable == gameCanvas) {
            if (command == restartCommand) {
                if (gameCanvas.state != GameScreen.STATE_STOP)
                    gameCanvas.endGame();
                gameCanvas.startGame();

            } else if (command == menuCommand) {
                gameCanvas.pauseGame();
                display.setCurrent(menuList);
            }

        } else if (displayable == menuList) {
            
            // Any other command here, such as Back, returns to the game.
            if (command == List.SELECT_COMMAND) {
                switch (menuList.getSelectedIndex()) {

                    case 0:
                        if (audio != null) {
                            audio.setMusicEnabled(!audio.isMusicEnabled());
                            if (gameCanvas.state == GameScreen.STATE_STOP)
                                audio.setMusicPlaying(true);     //  turn the paused music back on
                        }
                        showGame();
                    break;
                        
                    case 1:
                        if (audio != null)
                            audio.setSfxEnabled(!audio.isSfxEnabled());
                        showGame();
                    break;
                        
                    case 2:         //  show high scores
                        HighScores.showHighScores(display);
                        break;
                        
                    case 3:         //  reset high scores
                        display.setCurrent(resetForm);
                        break;
                        
                    case 4:         //  show instructions
                        Settings.showInstructions(display);
                        break;
                    case 5:
                        Settings.showAbout(display);
                        break;
                    case 6:
                        // The MIDlet must call destroyApp itself before notifyDestroyed, so that
                        // the stores are saved on exit.
                        try {
                           destroyApp(false); 
                        } catch (MIDletStateChangeException ex) {
                           
                        }
                        notifyDestroyed();
                        break;
                }
            } else showGame();  //  any other command returns to the game
                    
                    
        } else if (displayable == highScoreForm) {
            if (command == okCommand) {

                //  insert the new high score at the right position
                //  and shift the others down (which bumps the last one off)
                String name = nameField.getString();

                //  place the new score at the right index
                for (int i = HighScores.scores.length - 1; i > rank; i--) {
                    HighScores.scores[i] = HighScores.scores[i - 1];
                    HighScores.names[i] = HighScores.names[i - 1];
                }

                //  store the name and score
                HighScores.scores[rank] = score;
                HighScores.names[rank] = name;

                //  save the last name used as the new default name
                Settings.playerName = nameField.getString();
                showGame();
            }
        } else if (displayable == resetForm) {
            // Cancel leaves the table as it is. Ok only resets memory; HighScores.save writes it
            // on exit.
            if (command == okCommand)
                HighScores.resetDefaults();
            showGame();
        }
    }

    /**
     * Every menu and form path that returns to play comes through here, so the game resumes.
     */
    private final void showGame() {
        display.setCurrent(gameCanvas);
        gameCanvas.resumeGame();
    }
}
