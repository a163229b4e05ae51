/*
 * Runs the cover scene: it loads ten images from the cover pack, starts audio, plays an intro
 * animation, then handles a menu that leads to a difficulty choice and into scene 10. The intro
 * advances inside paint through drawIntro, one step per paint call, through phases 0 to 3. Update
 * ignores menu input until the phase reaches 3. Game.menuState chooses what update reads and what
 * paint draws: 0 a blinking prompt, 1 a dialog, 3 the difficulty menu.
 */
import javax.microedition.lcdui.Graphics;

public final class CoverScreen implements Scene {
	private boolean newGame;
	/**
	 * Difficulty index 0 to 2, seeded from option 2 and written back to it on confirm; drawMenu
	 * shows it as sprite 7, 8 or 9.
	 */
	private int selected;
	   
	public Sprites sprites;
	
	private int logoX;
	private int logoY;
	
	private int titleX;
	private int titleY;

    private int slideY;
        
    /**
     * Intro step: 0 slide-in, 1 blink, 2 slide-up, 3 menu active. Only drawIntro advances it.
     */
    private byte phase;
    private byte timer;

	/**
	 * With viewWidth 240, quarterWidth is 60 and maxOffset is 30, so the title stops at 60 and the
	 * logo at 30.
	 */
	public static final int maxOffset = (Game.viewWidth >> 2) - 30;
    public static final int quarterWidth = Game.viewWidth >> 2;
	

	   
	public CoverScreen() {
		Resources.open("/cover.pak");
		sprites = new Sprites();
		   
        for (int i = 0; i < 10; i++)
            {
            	sprites.addImage(Resources.loadImage(i));

            }
           
            Resources.close();
        
            // Passes Resources.readOffset as it stands after the images were read and the pack
            // closed, or 0 when sound is off.
            Game.setupAudio(0, Game.soundEnabled ? Resources.readOffset : 0, 100);
            Sound.stop();
            Sound.play(1);
            
        //initial sprite positions
        logoX = Game.viewX;
        
        logoY = sprites.getHeight(4);
        
        // The title starts at the right edge of the view and moves left in phase 0.
        titleX = Game.viewWidth;
        titleY = Game.viewHeight - sprites.getHeight(3);

        //timer
        timer = 0;

		//initial vertical offset of the sliding sprite
		slideY = (Game.viewHeight >> 1) - (sprites.getHeight(4) >> 1);
		
		//default settings
		newGame = false;
		
		//selected option
		selected = Game.getOption(2);
	
		//initial transition phase
		phase = 0;
	    }
	
	public final void load() {
		
		
	}

	public final void update() {
		if (Game.paused) {
			if (Game.isKeyPressed(-1)) {
				Game.paused = false;
			}
			return;
		}

		// Menu input is read only once the intro has reached phase 3.
		if (phase == 3)
			{
			switch (Game.menuState)
				{
				case 0:
					if (Game.isKeyPressed(-1))
						{
						Game.setMenuState(1);
						}
					
				break;
					
				
				case 1:
					// Result 3 leads to the branch below that writes fresh values to record 1,
					// result 4 to the branch that loads record 1, and -2 returns to the prompt.
					switch (Game.pollDialog())
					{
					case 3:
						finishChoice(true);
						break;
					case 4:
						finishChoice(false);
						break;
					case -2:
						Game.setMenuState(0);
						break;
					}
					
				break;

				case 3: //difficulty selection
					  if (Game.isKeyPressed(16400))
					  {
						  // Decrement, then wrap: 0 becomes 2, and the increment below wraps 2
						  // back to 0.
						  selected = --selected < 0? 2 : selected;
					  }
					 
					  if (Game.isKeyPressed(32832))
					  {
						  selected = ++selected > 2? 0 : selected;
					  }
					 
					  if (Game.isKeyPressed(327712))
					  {
						// After dialog result 3 the flag is false: six values are set, values 2
						// and 3 get 8, 5 or 3 for index 0, 1 or 2, and the result is saved as
						// record 1 before the scene change.
						if (!newGame)
						{
							Game.initValues(6, 6);
							Game.setValue(0, 0);
							Game.setValue(1, 0);
							switch (selected)
							{
							case 1:
								Game.setValue(2, 5);
								Game.setValue(3, 5);
								break;
							case 2:
								Game.setValue(2, 3);
								Game.setValue(3, 3);
								break;
							default:
								Game.setValue(2, 8);
								Game.setValue(3, 8);
								
							}
							Game.setValue(0, 0);
							Game.setValue(4, 0);
							Game.saveRecord(1);
							Game.changeScene(10);
						}
						else
						{
							Game.changeScene(10);
							Game.loadRecord(1); //Loads save game
						}
						// Both branches reach this, so the chosen difficulty lands in record 0
						// either way; the return skips the cancel check after the scene change.
						Game.setOption(2, selected); //saves diff level
						Game.saveRecord(0);
						return;
					  }
					  
					  if (Game.isKeyPressed(131072)) //cancel button
					  {
						Game.setMenuState(1);
					  }  
					break;
				}
			}
		
	}
	
	private final void finishChoice(boolean ngame) {
			// Inverts the argument, so dialog result 3 stores false and selects the fresh-values
			// branch on confirm.
			newGame = !ngame;
			Game.setMenuState(3);
	}

	public final void paint(Graphics gfx) {
		Game.fillScreen(gfx, 0xFF000000);
		
		// The mask 1|8|16 matches dialogType 0, 3 or 4.
		if ((Game.menuState == 0) || (Game.menuState == 1 && (0 != ((1 << Game.dialogType) & (1 | 8 | 16)))))
			{
			Game.fillScreen(gfx, 0xFF000000);
			}
		
	    drawIntro(gfx);

		if (phase == 3)
			{
			switch (Game.menuState)
				{
			case 0:
				// The prompt is hidden while paused and otherwise shows for 7 of every 10 frames.
				if (!Game.paused)
					if ((Resources.frameCount % 10) < 7)
						{
						sprites.drawInRect(gfx, 0, Game.viewX, Game.viewY - 30, Game.viewWidth, Game.viewHeight, 0, 33);
						}
				
			break;
			
				
			case 1:
				Game.drawDialog(gfx);
				
			break;

			case 2:
			
			break;

				
			case 3:
				drawMenu(gfx);
				
			break;
			
				}
			}
			
			
		}

	private final void drawIntro(Graphics gfx) {
		if (sprites != null)
			{
			sprites.drawInRect(gfx, 1, Game.viewX, Game.viewY, Game.viewWidth, Game.viewHeight, 0, 3); //MAIN BG
						
			sprites.drawFrame(gfx, 2, logoX, logoY);
			
			sprites.drawFrame(gfx, 3, titleX, titleY);

			// In phase 1 sprite 4 is drawn on even frames only, so it blinks. In phases 2 and 3
			// its y is slideY minus half the view height, which starts at minus half the sprite
			// height.
			if (phase == 1 && ((Resources.frameCount % 2) == 0))
				{
				sprites.drawInRect(gfx, 4, Game.viewX, Game.viewY, Game.viewWidth, Game.viewHeight, 0, 3);
				}
			else
				{
				if (phase == 2 || phase == 3)
					{
					sprites.drawInRect(gfx, 4, Game.viewX, Game.viewY + slideY - (Game.viewHeight >> 1), Game.viewWidth, Game.viewHeight, 0, 3);
					}
				}
			
			switch (phase)
				{
				case 0:
					
					logoX += 8;
					if (logoX >= maxOffset)
						{
						logoX = maxOffset;
						}
					
					titleX -= 28;
					// Phase 1 starts when the title arrives, whether or not the logo has clamped;
					// with viewWidth 240 that takes 7 frames (240 - 196 = 44, clamped to 60).
					if (titleX <= quarterWidth)
						{
						titleX = quarterWidth;
						phase = 1;
						}
					break;
					
				case 1:
					// Post-increment: the check sees 0 to 11, so phase 1 lasts 12 calls.
					if (timer++ > 10)
						{
						timer = 0;
						phase = 2;
						}
					
					break;
				
				case 2: //sliding sprite
					slideY -= 10;
					// slideY drops 10 per frame and clamps 4 px below half the sprite height,
					// which enables the menu.
					if (slideY <= Game.viewY + (sprites.getHeight(4) >> 1) + 4)
						{
						slideY = Game.viewY + (sprites.getHeight(4) >> 1) + 4;
						phase = 3;
						}
					
					break;
					
					
				case 3:
					break;
					
					
				}

			
			}
	}
	
	private final void drawMenu(Graphics gfx)
	{
		int width = sprites.getWidth(6);
		int height = sprites.getHeight(6);
		
		// Two copies of sprite 6 bound a 100 px bar centred on centerX. Image 5 is tiled 2 px
		// lower across the gap between them, which is 100 minus two sprite widths.
		sprites.drawFrame(gfx, 6, Game.centerX - 50, Game.centerY - (height >> 1));
		sprites.drawFrame(gfx, 6, Game.centerX + 50 - width, Game.centerY - (height >> 1));
		Resources.tileImage(gfx, sprites.images[5], Game.centerX - 50 + width, Game.centerY - (height >> 1) + 2, 100 - (width << 1), sprites.images[5].getHeight(), 0);
		sprites.drawInRect(gfx, 7 + selected, Game.centerX - (width), Game.centerY - (sprites.getHeight(7) >> 1) - 1, width << 1, 0, 0, 17);
	}
}
