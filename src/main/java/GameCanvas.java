/*
 * Base canvas for a game that runs one frame per gameLoop call and keeps its commands in an
 * in-memory menu shown as a List, not as soft keys. initialize must run after midlet is set: it
 * loads the sound flag from record store "AppData" and builds the commands, and the overridden
 * addCommand sorts them into the commands vector. gameLoop measures frame time through advance,
 * passes it to the tick hook and repaints while this canvas is on screen. Once the frame is done,
 * gameLoop acts on the static pauseRequested and hideRequested flags by pausing and opening the
 * menu list. Menu picks are forwarded to listener with this canvas as the source. Subclasses fill
 * in render, tick and the key hooks.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements CommandListener
{
    /**
     * Starts true, so gameLoop only sleeps until startGame or startPlay clears it.
     */
    public boolean paused = true;

    public GameMIDlet midlet;
    public boolean running = false;
    /**
     * Ring of accumulators: every frame adds its delta to each slot, and the slot at index is read
     * and then zeroed.
     */
    private int[] timings;
    private int average;
    private int index;
    /**
     * Seed milliseconds per frame for reset; maxStep caps a single delta at 500 ms, so one long
     * gap between calls adds at most that much.
     */
    private int step;
    private int maxStep;
    private int elapsed;
    public static Command cmdPlay;
    public static Command cmdRecords;
    public static Command cmdQuit;
    public static Command cmdHelp;
    public static Command cmdExit;
    public static Command cmdBack;
    public static Command cmdInfo;
    public static Command cmdSoundOn;
    public static Command cmdSoundOff;
    /**
     * Byte 1 is the sound flag (1 means on); the array is stored as record 1 of "AppData".
     */
    public static byte[] saveData = new byte[]{1, 1, 1};
    /**
     * Records which sound command is in the menu, so updateCommands can tell that saveData[1] has
     * changed.
     */
    public byte soundFlag;
    public static boolean optionalShown = false;
    public List menuList ;
    /**
     * Command vector shown by the menu list; the overridden addCommand and removeCommand put
     * commands here rather than on the canvas.
     */
    private Vector commands ;
    private Command cmdBackList ;
    private Command cmdListOpen;
	public CommandListener listener;

	/**
	 * Time of the previous frame; it is reset on start and resume so idle time is not counted.
	 */
	private long lastTime;
	private int frameCount=0;
    public GameCanvas()
    {

		setFullScreenMode(true);
        timings = new int[5];
        average = 20;
        maxStep = 500;
        step = 20;
    }
    
    public void initialize(Object context) throws Exception {
        // Commands are static and built once while cmdPlay is null, so later canvases skip the
        // record load and reuse them.
        cmdBackList = new Command(midlet.getString(5), Command.BACK, 2);
        cmdListOpen = new Command(midlet.getString(19), Command.OK, 1);
        menuList = new List("越狱之救赎", List.IMPLICIT);
        menuList.addCommand(cmdListOpen);
        menuList.addCommand(cmdBackList);
        menuList.setCommandListener(this);
        commands = new Vector();

        if (cmdPlay == null) {
            try {
                RecordStore rms = RecordStore.openRecordStore("AppData", true);

                // An empty store gets the defaults as record 1; load errors are printed and the
                // defaults stay.
                if (rms.getNumRecords() == 0) {
                    rms.addRecord(saveData, 0, saveData.length);
                } else {
                    saveData = rms.getRecord(1);
                }

                rms.closeRecordStore();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            Bootstrap.setMusicOn(saveData[1] == 1);
            soundFlag = saveData[1];
            cmdExit = new Command(midlet.getString(5), Command.BACK, 2);
            cmdBack = new Command(midlet.getString(0), Command.SCREEN, 1);
            cmdPlay = new Command(midlet.getString(10), Command.SCREEN, 2);
            cmdRecords = new Command(midlet.getString(2), Command.SCREEN, 2);
            cmdHelp = new Command(midlet.getString(1), Command.SCREEN, 6);
            cmdSoundOn = new Command(midlet.getString(14) + midlet.getString(12), Command.SCREEN, 3);
            cmdSoundOff = new Command(midlet.getString(14) + midlet.getString(13), Command.SCREEN, 3);
            cmdInfo = new Command(midlet.getString(11), Command.SCREEN, 7);
            cmdQuit = new Command(midlet.getString(3), Command.EXIT, 8);
            cmdMenu = new Command(midlet.getString(18), Command.SCREEN, 1);
           
        }

        // With priorities 2, 2, 6, 3, 7 and 8, the menu order becomes Play, Records, sound, Help,
        // Info, Quit.
        addCommand(cmdPlay);
        addCommand(cmdRecords);
       

        addCommand(cmdHelp);

        if (saveData[1] == 1) {
            addCommand(cmdSoundOn);
        } else {
            addCommand(cmdSoundOff);
        }
        soundFlag = saveData[1];
       
        if (cmdInfo != null) {
            addCommand(cmdInfo);
        }
     
        addCommand(cmdQuit);
    }
	
 public void render(Graphics g){}
 public void onKeyPressed(int code,int ga){}
 public void onKeyReleased(int code,int ga){}
 /**
  * Resets the timing window as well as resuming, unlike startPlay.
  */
 public void startGame(){
	 updateCommands();
	 this.running=true;
	 this.paused=false;
	 reset();
	 this.lastTime=System.currentTimeMillis();
 }
 
 
 
 /**
  * Pre-fills slot k with (length - k) * step; 5 slots and step 20 give 100, 80, 60, 40 and 20.
  */
 private void reset()
    {
        elapsed = 0;
        index = 0;
        timings = new int[timings.length];

        for (int i = timings.length - 1; i >= 0; --i)
        {
            for (int j = i; j >= 0; --j)
            {
                timings[j] += step;
            }
        }

        average = step;
    }
 // Rolling frame-time window: returns the average over the last timings.length frames
 private void advance(int timedelta)
    {
        // Example: step 20 after reset and a first delta of 30 gives (100 + 30) / 5 = 26 for
        // average.
        if (timedelta > this.maxStep)
        {
            timedelta = this.maxStep;
        }

        elapsed += timedelta;

        for (int i = 0; i < timings.length; i++)
        {
            timings[i] += timedelta;
        }

        // Reads the slot that has collected longest, divides by the slot count, zeroes it and
        // wraps index through 0 to 4.
        int msdelta = timings[index];
        int npf = msdelta / timings.length;
        timings[index] = 0;
        index = (++index % timings.length);
        average = npf;
    }
 
 public void pause()
    {
        if (!paused)
        {
            paused = true;
            
        }
    }
 
 /**
  * Resumes without resetting the window; only lastTime is renewed.
  */
 public void startPlay(){
	 paused=false;
	 running=true;
	 updateCommands();
	this.lastTime=System.currentTimeMillis();
 }
  public void stop(){
	 running=false;
	 paused=false;
	
 }
 /**
  * Opens without creating, so if the store is absent the exception is printed and nothing is
  * written.
  */
 public final void saveRecord()
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore("AppData", false);
            store.setRecord(1, GameCanvas.saveData, 0, saveData.length);
            store.closeRecordStore();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

 /**
  * Hook that receives average and elapsed from gameLoop.
  */
 public void tick(int npf,int elapsed){
	 
 }
 
 final public void paint(Graphics g)
    {
        // When not running, only the color is set and nothing is drawn.
        if (running)
            render(g);
        else
        {
        	g.setColor(0, 0, 0);
        }
    }

    final public void keyPressed(int keyCode)
    {
        int gameAction = getGameAction(keyCode);        
        
        onKeyPressed(keyCode,gameAction);
    }

    final public void keyReleased(int keyCode)
    {
        int gameAction = getGameAction(keyCode);
        onKeyReleased(keyCode,gameAction);
    }

    final public void keyRepeated(int keyCode)
    {
    }

   

    
   
	
	
	  /**
	   * A touch outside every keypad rectangle acts as KEY_NUM5.
	   */
	  final public void pointerPressed(int x,int y){
		  int cd=hitTestKey(x,y);
		  if(cd>-100)
		   keyPressed(cd);
		  else keyPressed(KEY_NUM5);
	  }
	  final public void pointerReleased(int x,int y){
		  int cd=hitTestKey(x,y);
		  if(cd>-100)
		  keyReleased(cd);
		  else keyReleased(KEY_NUM5);
	  }
	  
	  final public boolean inRect(int x,int y,int dx,int dy,int w,int h){
		  // Bounds are strict, so a point on an edge, such as x = 65 when dx = 65, is outside.
		  if(x>dx && x<dx+w&& y>dy && y<dy+h) return true;
		  return false;
	  }
	  // Maps a touch position to an on-screen keypad key code, or -100 if none was hit
	  final public int hitTestKey(int x,int y){
		  // Rectangles are tested in order and the first hit wins; -6 and -7 are still above -100,
		  // so the pointer handlers pass them on.
		  int keyCode=-100;
		 if(inRect(x,y,65,216,32,21)) keyCode=KEY_NUM1;
		 else if(inRect(x,y,99,216,42,16)) keyCode=KEY_NUM2;
		 else if(inRect(x,y,143,216,32,22)) keyCode=KEY_NUM3;
		 else if(inRect(x,y,65,239,23,23)) keyCode=KEY_NUM4;
		 else if(inRect(x,y,92,236,57,29)) keyCode=KEY_NUM5;
		 else if(inRect(x,y,152,239,23,23)) keyCode=KEY_NUM6;
		 else if(inRect(x,y,65,264,32,21)) keyCode=KEY_NUM7;
		 
		 else if(inRect(x,y,99,269,42,16)) keyCode=KEY_NUM8;
		 else if(inRect(x,y,143,263,32,31)) keyCode=KEY_NUM9;
		 else if(inRect(x,y,20,215,31,24)) keyCode=-6;
		  else if(inRect(x,y,190,215,30,22)) keyCode=-7;
		 
		 return keyCode;
	  }
	
	    public void hideNotify()
    {
        if (running && !paused)
        {
        	
            // Only raises the flag; the next gameLoop call pauses and opens the menu.
            hideRequested = true;
            
        }
    }

    public void showNotify()
    {
        // Also resumes play when the menu list hands the screen back to this canvas.
        if (running)
            if (paused)
        {
              
        	
              startPlay();
        }
    }
	
	public final void gameLoop(){
		try {
                if (!paused)
                {
                    long time = System.currentTimeMillis();
                    advance((int)(time - lastTime));
                    lastTime = time;
                    tick(average,elapsed);

                    // Repaints only while this canvas is current; otherwise it sleeps as when
                    // paused.
                    Display d = Display.getDisplay(midlet);
                    
                    if (d.getCurrent()==this)
                    {
                        repaint();
                        serviceRepaints();
                    }
                    else
                    {
                        Thread.sleep(50L);
                    }
                }
                else
                {
                    Thread.sleep(50L);
                }
                

                ++frameCount;

                // Every 251st call sleeps 50 ms instead of 1 ms.
                if(frameCount > 250)
                {
                    Thread.sleep(50L);
                    frameCount = 0;
                }
                else
                {
                    Thread.sleep(1L);
                }
				// Requests are handled after the frame, so a frame already begun still ticks.
				if(pauseRequested)
                {
                    if(!paused)
                        pause();

                    pauseRequested = false;
                }
                if(hideRequested)
                {
                    if(!paused)
                        pause();

                    showMenu();
                    hideRequested = false;
                }
			

            } catch (Exception ex) {
                ex.printStackTrace();
            }
	}
	
	 
      /**
       * Static, so they are shared by every instance; commandAction and hideNotify set them.
       */
      public static boolean hideRequested = false;
	 public static boolean pauseRequested = false;
	 public final void updateCommands()
    {
        // Swaps the sound command in place when saveData[1] differs from the flag recorded when it
        // was added.
        if (soundFlag != saveData[1])
        {
            if (soundFlag == 1)
            {
                replaceCommand(cmdSoundOn, cmdSoundOff);
            }
            else
            {
                replaceCommand(cmdSoundOff, cmdSoundOn);
            }
            soundFlag = saveData[1];
        }
        // Removing cmdBack before adding it again keeps at most one copy, present only while
        // optionalShown is true.
        removeCommand(cmdBack);
        if (optionalShown)
        {
            addCommand(cmdBack);
        }
    }
	public final static void setMenuMode(boolean shown)
  {
      optionalShown = shown;
  }
	 // Keeps the command list sorted by priority
	 public final void addCommand(Command cmd)
    {
        // Duplicates are ignored.
        if (commands.contains(cmd)) return;
        
        int dx = -1;

        for (int i = 0; i < commands.size(); i++)
        {
            Command c = (Command)commands.elementAt(i);

            // The test is strictly greater, so a command goes after existing ones of equal
            // priority.
            if (c.getPriority() > cmd.getPriority())
            {
                dx = i;
                break;
            }
        }
        if (dx == -1)
        {
            commands.addElement(cmd);
        }
        else
        {
            commands.insertElementAt(cmd, dx);
        }
    }

    
  public final void replaceCommand(Command cmd, Command newCmd)
    {
        // Matches by identity; if cmd is absent nothing changes, and a filled menu list has its
        // row relabelled at the same index.
        int dx = -1;

        for (int i = 0; i < commands.size(); i++)
        {
            if (commands.elementAt(i) == cmd)
            {
                dx = i;
                break;
            }
        }
        if (dx != -1)
        {
            commands.setElementAt(newCmd, dx);
            if(menuList.size()>0) menuList.set(dx, newCmd.getLabel(),null);
        }
    }
	 
	 public final void removeCommand(Command cmd)
    {
        commands.removeElement(cmd);
    }
	  public final void setCommandListener(CommandListener listener)
    {
        // Stored rather than registered with the display, so only menu picks reach it, through
        // commandAction.
        this.listener = listener;

    }
	
	public final void showMenu()
    {
    	Display display = Display.getDisplay(this.midlet);

    	// Rebuilds the list from commands each time it opens, unless it is already shown.
    	if (display.getCurrent() != this.menuList) {
           
            
            this.updateCommands();
            
            if(this.menuList.size()>0){
                while(this.menuList.size()>0){
                	this.menuList.delete(0);
                }
            }
            for (int i=0;i<this.commands.size();i++)
            {
                this.menuList.append(((Command)this.commands.elementAt(i)).getLabel(), null);
            }
            display.setCurrent(this.menuList);
        }

    }
	public static Command cmdMenu;
	public void onMenuClose()
    {
    }
	 public void commandAction(Command c, Displayable d)
    {
        if(cmdMenu==c)
        {
            pauseRequested = true;
            hideRequested = true;
        }
        // List rows match the commands vector index for index because showMenu built both in the
        // same order.
        if (((d == menuList) && (c== List.SELECT_COMMAND)) || (c == cmdBackList) || (c == cmdListOpen))
        {
            if (c != cmdBackList)
            {
                listener.commandAction((Command)commands.elementAt(menuList.getSelectedIndex()), this);
                return;
            }
            else
            {
                onMenuClose();
                // Back returns to the canvas and empties the list; showNotify then resumes play if
                // the canvas is running and paused.
                Display.getDisplay(midlet).setCurrent(this);

                while(menuList.size()>0){
                	menuList.delete(0);
                }
               
            }

        }

    }
}
