/*
 * Runs the startup scene. Load reads thirteen images and a decoded data entry from the logo pack
 * and creates record 0 if it cannot be loaded. Update steps a state machine that paint mirrors: 0
 * waits 20 ticks, 1 is a sound prompt, 2 a short pause showing a static three-cell logo, 3 a
 * staggered cell animation, and 4 stops sound and switches to scene 2. stateTime counts updates
 * within states 2 and 3 and is reset to 0 on each transition. The three cell frame fields are
 * advanced in update and choose sprites 6 to 8 in paint.
 */
import javax.microedition.lcdui.Graphics;

public final class LogoScreen implements Scene
    {
    /**
     * Counts unpaused updates since load; state 0 ends when it reaches 20.
     */
    private int tick;
    private Sprites sprites;
    private int state;
    private int stateTime;

    /**
     * Animation frame 0 to 2 for each logo cell; paint draws sprite 6 plus this value.
     */
    private int leftCellFrame;
    private int middleCellFrame;
    private int rightCellFrame;
    
    /**
     * Cells are 51 by 102 and sit side by side from x 43 at y 101, so their left edges are at 43,
     * 94 and 145 relative to the view.
     */
    private int gridX; //cell grid origin
    private int gridY;
    private int cellW;      //cell width
    private int cellH;    //cell height
    
    public LogoScreen()
        {
        // Only the frame delay and geometry are set here; images are read in load.
        Game.frameDelay = 100;
        gridX = 43;
        gridY = 101;
        cellW = 51;
        cellH = 102;
        }

    public final void load()
        {
        state = 0;
        stateTime = 0;
        
        
            Resources.open("/logo.pak");
            sprites = new Sprites();
            
            if (sprites != null)
                {
                for (int i = 0; i < 13; i++)
                    {
                    sprites.addImage(Resources.loadImage(i));
                    }
                }
            
            // Entry 13 follows the thirteen images (0 to 12) and is read before close, while the
            // pack is still open.
            Game.sharedData = Resources.decode(Resources.readEntry(13));
            
            Resources.close();
        
        // Record 0 is created only when loading it fails.
        if (!Game.loadRecord(0))
            {
            Game.createRecord(0);
            }
        
        tick = 0;
        }
    
    public final void update()
        {
        // While paused, a press matching -1 unpauses and the rest of the update, including the
        // tick count, is skipped.
        if (Game.paused)
            {
            if (Game.isKeyPressed(-1))
                {
                Game.paused = false;
                }
            
            return;
            }
        
        switch (state)
            {
            case 0:
                if (tick == 20)
                    {
                    state = 1;
                    // Sprites 11 and 12 go to the dialog code as state 1 begins.
                    Game.setDialogSprites(sprites, 11, 12);
                    }
            break;
            
            case 1:
                if (state == 1)
                    {
                    // Confirm turns sound on: preference 0 becomes 3 and is saved, then three
                    // sounds are loaded from the sound pack and the volume is set to 100.
                    if (Game.isKeyPressed(65536)
                        || Game.isSoftKeyPressed(Keys.confirm))
                        {                       
                        Game.setPreference(0, 3);
                        Game.saveRecord(0);
                        Resources.open("/sound.pak");
                    	
                    	for (int i = 0; i < 3; i += 1)
                    		{
                			// The read offset moves forward by 6 before each sound is loaded from
                			// it.
                			Resources.readOffset += 6;
                			Sound.loadSound(i, -1);
                    		}
                    	
                    	Sound.setVolume(100);
                        
                        Resources.close();
                        
                        state = 2;
                        
                        Game.clearSoftKey(Keys.confirm);
                        Game.clearSoftKey(Keys.back);
                        //avoids bouncing
                        
                        
                        }
                    
                    else if (Game.isKeyPressed(131072) || Game.isSoftKeyPressed(Keys.back)) //Skip
                        {                       
                        // Skip leaves sound off: preference 0 becomes 0, the volume 0, and record
                        // 0 is saved. Both branches clear the soft keys and move to state 2.
                        state = 2;
                        
                        Game.clearSoftKey(Keys.confirm);
                        Game.clearSoftKey(Keys.back);
                        
                        Game.setPreference(0, 0);
                        Sound.setVolume(0);
                        Game.saveRecord(0);
                        }
                    }
                               
            break;
            
            case 2:
                // Post-increment: the check sees 0 to 10, so state 2 lasts 11 updates while the
                // static logo shows.
                if (stateTime++ >= 10)
                    {
                    stateTime = 0;
                    state = 3;
                    // The cells start on frames 0, 2 and 1, so they are out of step; the middle
                    // cell wraps from 2 to 0 on its first advance.
                    leftCellFrame = 0;
                    middleCellFrame = 2;
                    rightCellFrame = 1;
                    Sound.stop();
                    Sound.play(0);
                    }
            break;
            
            case 3:
                stateTime++;

                // Always true after the increment, so the middle cell cycles 0, 1, 2 from the first
                // update. The left and right cells join at stateTime 4 and 8.
                if (stateTime >= 0)
                    {
                    if (this.middleCellFrame < 2)
                        {
                        middleCellFrame ++;
                        }
                    else
                        {
                        middleCellFrame = 0;
                        }
                    }

                // The left cell first advances at stateTime 4, giving frames 1, 2, 0 and onward
                // from then.
                if (stateTime >= 4)
                    {
                    if (this.leftCellFrame < 2)
                        {
                        leftCellFrame++;
                        }
                    else
                        {
                        leftCellFrame = 0;
                        }
                    }

                if (stateTime >= 8)
                    {
                    if (this.rightCellFrame < 2)
                        {
                        rightCellFrame++;
                        }
                    else
                        {
                        rightCellFrame = 0;
                        }
                    }
        
                
                // State 3 ends at stateTime 33; stateTime returns to 0 and state 4 follows.
                if (this.stateTime > 32)
                    {
                    this.stateTime = 0;
                    this.state = 4;
                    }
                            
            break;
            
            case 4: //leave
            	Sound.stop();
                Game.changeScene(2);
            	
            break;
            }
        
        tick++;
        }

    public final void paint(Graphics gfx)
        {
    		Game.fillScreen(gfx, 0xFF000000);
           
            if (sprites != null)
                {
                // State 0 shows sprite 0 alone; state 1 draws sprite 1 over it for the sound
                // prompt.
                if (state == 0)
                    {
                   sprites.drawInRect(gfx, 0, Game.viewX, Game.viewY,
                   Game.viewWidth, Game.viewHeight, 0, 3);
                    }
                
                if (state == 1)
                    {
                    sprites.drawInRect(gfx, 0, Game.viewX, Game.viewY, Game.viewWidth,
                    Game.viewHeight, 0, 3);
                    sprites.drawInRect(gfx, 1, Game.viewX, Game.viewY, Game.viewWidth,
                    Game.viewHeight, 0, 33);
                    }
                
                
                if (state == 2)
                    {
                    sprites.drawInRect(gfx, 2, Game.viewX, Game.viewY, Game.viewWidth,
                    Game.viewHeight, 0, 3);
                    
                    // State 2 shows sprites 3, 4 and 5 in a row, each one cell width to the right
                    // of the last.
                    sprites.drawInRect(gfx, 3, Game.viewX + this.gridX, Game.viewY
                    + this.gridY, this.cellW, this.cellH, 0, 3);
                    sprites.drawInRect(gfx, 4, Game.viewX + this.gridX + this.cellW,
                    Game.viewY + this.gridY, this.cellW, this.cellH,
                    0, 3);
                    sprites.drawInRect(gfx, 5, Game.viewX + this.gridX + (this.cellW
                    << 1), Game.viewY + this.gridY, this.cellW,
                    this.cellH, 0, 3);
                    }
                
                if (state == 3)
                    {
                    sprites.drawInRect(gfx, 2, Game.viewX, Game.viewY, Game.viewWidth,
                    Game.viewHeight, 0, 3);
                    
                    // Each cell plays its animated frames in a 14-tick window, staggered by 4:
                    // middle at stateTime 1 to 14, left 5 to 18, right 9 to 22. While stateTime is
                    // 0, just after entering state 3, only the background is drawn.
                    if (this.stateTime > 0 && this.stateTime <= 14)
                        {
                        sprites.drawInRect(gfx, 6 + this.middleCellFrame, Game.viewX + this.gridX
                        + this.cellW, Game.viewY + this.gridY - 4, this.cellW,
                        this.cellH, 0, 3);
                        }

                    if (this.stateTime > 4 && this.stateTime <= 18)
                        {
                        // The left and right cells sit 1 px left and 2 px right of their state 2
                        // positions, and all three are 4 px higher: x 42, 94 and 147 relative to
                        // the view.
                        sprites.drawInRect(gfx, 6 + this.leftCellFrame, Game.viewX
                        + this.gridX - 1, Game.viewY + this.gridY - 4,
                        this.cellW, this.cellH, 0, 3);
                        }   

                    if (this.stateTime > 8 && this.stateTime <= 22)
                        {
                        sprites.drawInRect(gfx, 6 + this.rightCellFrame, Game.viewX
                        + this.gridX + (this.cellW << 1) + 2, Game.viewY
                        + this.gridY - 4, this.cellW, this.cellH, 0, 3);
                        }

                    // After its window each cell switches to its final sprite: middle 3, left 9,
                    // right 10.
                    if (this.stateTime > 14)
                        {
                    sprites.drawInRect(gfx, 3, Game.viewX + this.gridX + this.cellW,
                    Game.viewY + this.gridY - 4, this.cellW, this.cellH,
                    0, 3);
                        }

                    if (this.stateTime > 18)
                        {
                    sprites.drawInRect(gfx, 9, Game.viewX + this.gridX - 1,
                    Game.viewY + this.gridY - 4, this.cellW, this.cellH,
                    0, 3);
                        }

                    if (this.stateTime > 22)
                        {
                    sprites.drawInRect(gfx, 10, Game.viewX + this.gridX + (this.cellW
                    << 1) + 2, Game.viewY + this.gridY - 4, this.cellW,
                    this.cellH, 0, 3);
                        }
                    }
                
                
                if (this.state == 4)
                    {
                    // State 4 repeats the final state 3 picture, so nothing changes on screen when
                    // state 3 ends.
                    sprites.drawInRect(gfx, 2, Game.viewX, Game.viewY, Game.viewWidth,
                    Game.viewHeight, 0, 3);
                    
                    sprites.drawInRect(gfx, 9, Game.viewX + this.gridX - 1,
                    Game.viewY + this.gridY - 4, this.cellW, this.cellH,
                    0, 3);
                    sprites.drawInRect(gfx, 3, Game.viewX + this.gridX + this.cellW,
                    Game.viewY + this.gridY - 4, this.cellW, this.cellH,
                    0, 3);
                    sprites.drawInRect(gfx, 10, Game.viewX + this.gridX
                    + (this.cellW << 1) + 2, Game.viewY + this.gridY
                    - 4, this.cellW, this.cellH, 0, 3);
                    }                               
                }
        }
    }
