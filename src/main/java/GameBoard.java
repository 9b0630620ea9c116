/*
 * Runs a falling-chain puzzle on a 7-by-29 grid of PlayerState cells. Chains of head, body and
 * tail segments enter above the 19 visible rows and fall on a timer. The player can slide the
 * active chain sideways or drop it fast. A chain whose head touches a matching chain or a special
 * target marks cells for removal, and removal earns score and raises the level. update() drives
 * each tick: input, timers, level-up, then one fall step that either removes marked cells or
 * settles chains through settleGroup and spawns the next piece, while paint() draws the same
 * static state.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public
final
class GameBoard	extends GameUtil
{
	///////////////////////////////////////////////////////
	//
	//	DEFINES
	//
	static boolean needsRedraw = true;

	// Grid: 7 columns x 29 rows, rows 10..28 are visible
	static PlayerState[][] grid = new PlayerState[7][29];
	/**
	 * Raised by 2 per spawn, and ten times it becomes the new group id, so ids run 20, 40, 60 and
	 * so on until resetBoard zeroes it.
	 */
	static int pieceCounter = 0;
	static int score = 0;
	static int level = 0;
	static int nextLevelScore = 0;

	// Level table, 6 values per level:
	// piece type range, special type 1 chance, special type 2 chance, score for next level, min length, max length
	static final int levelTable[] = {
		2, 0, 0, 100, 3, 5,
		4, 1, 0, 200, 3, 6,
		6, 1, 2, 300, 3, 7,
		8, 2, 2, 400, 3, 8,
		8, 3, 3, 500, 4, 9,
		8, 4, 4, 600, 5, 9,
		8, 4, 5, 700, 6, 9,
		8, 5, 6, 800, 7, 9,
		8, 6, 7, 900, 8, 9,
		8, 7, 8, 1000, 9, 9
	};
	/**
	 * Sixty values of six each gives 10 levels; levels at or past this count reuse the last row or
	 * a computed threshold.
	 */
	static final int levelCount = levelTable.length / 6;

	/**
	 * Each entry holds a live group id, or -1 when free; spawnPiece claims the first free entry
	 * and removeBroken frees it when that group's head is removed.
	 */
	static short slotQueue[] = new short[60];  // 60-element active group queue
	static int activeSlot = 0;

	/**
	 * Type of the most recent spawn: it becomes every new segment's state, picks the clearing
	 * sound, and when 1 it disables LEFT/RIGHT input.
	 */
	static int pieceType = 0;
	static boolean gameOver = false;
	static boolean exitRequested = false;
	static final int cellLength = 15; // actual grid is 15 px

	// Sprite ids per segment shape
	static final int headVertical[] = {22,150,136,46,58,70,82,94,106,118,34};
	/**
	 * Each of these tables has 11 entries indexed by a segment's state; paintBlock picks the table
	 * from the segment's type and shape.
	 */
	static final int headRight[] = {23,-1,138,47,59,71,83,95,107,119,35};
	static final int headLeft[] = {24,-1,140,48,60,72,84,96,108,120,36};
	static final int tailVertical[] = {25,152,142,49,61,73,85,97,109,121,37};
	static final int tailLeft[] = {26,-1,144,50,62,74,86,98,110,122,38};
	static final int tailRight[] = {27,-1,146,51,63,75,87,99,111,123,39};
	static final int bodyVertical[] = {18,148,128,42,54,66,78,90,102,114,30};
	static final int bodyHorizontal[] = {19,-1,130,43,55,67,79,91,103,115,31};
	static final int bodyDownLeft[] = {16,-1,124,40,52,64,76,88,100,112,28};
	static final int bodyDownRight[] = {17,-1,126,41,53,65,77,89,101,113,29};
	static final int bodyUpLeft[] = {20,-1,132,44,56,68,80,92,104,116,32};
	static final int bodyUpRight[] = {21,-1,134,45,57,69,81,93,105,117,33};
	/**
	 * Alternate sprites shown for state-2 segments during the dark half of their blink, chosen by
	 * type and shape in paintBoard.
	 */
	static final int flashSprites[] = {137,141,139,143,145,147,125,127,129,133,135,131};

	/**
	 * Side-step budgets set to 2 by a key press; settleGroup spends one when the next segment
	 * already lies on that side, or both when the head steps out of its column.
	 */
	static int leftMoves = 0;
	static int rightMoves = 0;

	/**
	 * Set by breakGroup or breakColor and cleared by removeBroken; while set, update stops moving
	 * chains and counts dropDelay down.
	 */
	static boolean clearing = false;
	/**
	 * Set after each removal so the other chains are settled into the gaps before a new piece may
	 * spawn.
	 */
	static boolean pendingRescan = false;
	static int fallTimer = 0;
	static boolean fastDrop = false;
	static int dropDelay = 0;
	/**
	 * Starts at 2000 on a level-up; while positive the level number blinks and the panels are
	 * redrawn every update.
	 */
	static int spawnDelay = 0;
	static int blinkTimer = 0;
	/**
	 * These wrap at 200, 800 and 400 respectively; painting shows the normal image only in the
	 * upper half of each cycle, which makes the blink.
	 */
	static int flashTimerA = 0;
	static int flashTimerB = 0;
	static int flashTimerC = 0;


	///////////////////////////////////////////////////////
	//
	//	METHODS
	//
	static final void startGame()
	{
		score = 0;
		GameCanvas.newHighScore = false;
		// Past the table the threshold scales with level, e.g. level 10 gives (10-8)*1000 = 2000.
		if( level < levelCount )
			nextLevelScore = levelTable[level*6 + 3];
		else
			nextLevelScore = (level-8) * levelTable[(levelCount-1)*6 + 3];
		resetBoard();
		exitRequested = false;
		// Image 159 is drawn first by paintBoard, which also places image 160 below it using 159's
		// height; unloadBoard releases it.
		SpriteTable.loadSpriteImage( 159 );
	}

	public static final void resetBoard()
	{
		fallTimer = 0;
		fastDrop = false;
		gameOver = false;
		
		// Every cell gets a fresh PlayerState, so after a reset no grid entry is null.
		for(int i = 0; i < 29; i++)
			for(int j = 0; j < 7; j++)
				grid[j][i] = new PlayerState();
		
		pieceCounter = 0;
		clearing = false;
		pendingRescan = false;
		
		// -1 marks a free slot; settleGroup returns false at once for a negative id.
		for(int i = 0; i < 60; i++)
			slotQueue[i] = -1;
		
		activeSlot = 0;
		// The first piece is always type 3 whatever the level, and its result is ignored since the
		// grid was just emptied.
		pieceType = 3;
		spawnPiece(pieceType);
		
		needsRedraw = true;
	}

	static final void unloadBoard()
	{
         SpriteTable.unloadSpriteImage( 159 );        
	}

	static final void paint( Graphics g )
	{
		// The board is painted every frame, but only inside its own clip unless needsRedraw is
		// set.
		paintBoard( g ); 

		// Score/level: repaint when game state changes
		if( needsRedraw )
			paintScore( g );
		if( needsRedraw )
			paintLevel( g );
		
		// Paint game-over overlay instead of normal bottom bar
		if( gameOver )
		{
			// paintBoard may have left a board-sized clip, so the overlay restores the full screen
			// before drawing.
			g.setClip( 0, 0, GameUtil.screenWidth, GameUtil.screenHeight );
			GameUtil.useBold();
			// A frame 95% wide and 30% tall, centred on the screen.
			int w = GameUtil.screenWidth * 95 / 100;
			int h = GameUtil.screenHeight * 30 / 100;
			
			GameFlow.drawFrame( g, ( GameUtil.screenWidth - w ) / 2, ( GameUtil.screenHeight - h ) / 2, w, h, true );
			GameUtil.drawText( g ,GameUtil.getText( 31 ) ,GameUtil.screenWidth / 2 - 2 ,GameUtil.screenHeight / 2 ,Graphics.VCENTER | Graphics.HCENTER);
			GameFlow.showBottomBar( g, GameUtil.getText(1), null );
		}
		else if( needsRedraw )
		{
			GameFlow.showBottomBar( g, null, GameUtil.getText(29) );
		}
		
		needsRedraw = false; // allow new events to be redrawn;
	}

	static final void paintCell(Graphics g, int x, int y, PlayerState cell)
	{
		paintBlock(g, x, y, cell);
	}

	static final void paintBlock(Graphics g, int x, int y, PlayerState c)
	{
		// Only types 1, 2 and 3 have sprites; empty (0) and type-4 cells draw nothing.
		if((c.type == 2) || (c.type == 1) || (c.type == 3))
		{
			byte state = c.state;
			byte rot = c.shape;
			// Seven is about half the 15-pixel cell, so sprites are placed from the cell centre.
			x += 7;
			y += 7;
			// Shape is set by settleGroup from the segment's links: 0 left, 1 right, 2 and 3
			// vertical, 4 to 7 the corners.
			switch(rot)
			{
				case 0:
					if(c.type == 1)
						GameUtil.drawSpriteAt(g, headLeft[state], x, y, 384);
					else if(c.type == 3)
						GameUtil.drawSpriteAt(g, tailLeft[state], x, y, 384);
					else
						GameUtil.drawSpriteAt(g, bodyHorizontal[state], x, y, 384);
					break;
				case 1:
					if(c.type == 1)
						GameUtil.drawSpriteAt(g, headRight[state], x, y, 384);
					else if(c.type == 3)
						GameUtil.drawSpriteAt(g, tailRight[state], x, y, 384);
					else
						GameUtil.drawSpriteAt(g, bodyHorizontal[state], x, y, 384);
					break;
				case 2:
				case 3:
					if(c.type == 1)
						GameUtil.drawSpriteAt(g, headVertical[state], x, y, 384);
					else if(c.type == 3)
						GameUtil.drawSpriteAt(g, tailVertical[state], x, y, 384);
					else
						GameUtil.drawSpriteAt(g, bodyVertical[state], x, y, 384);
					break;
				case 4:
					GameUtil.drawSpriteAt(g, bodyDownLeft[state], x, y, 384);
					break;
				case 5:
					GameUtil.drawSpriteAt(g, bodyDownRight[state], x, y, 384);
					break;
				case 6:
					GameUtil.drawSpriteAt(g, bodyUpLeft[state], x, y, 384);
					break;
				case 7:
					GameUtil.drawSpriteAt(g, bodyUpRight[state], x, y, 384);
					break;
			}
		}
	}


	static final void paintBoard( Graphics g )
	{
		int offsetX = GameUtil.screenWidth * 3 / 100;
		int offsetY = GameUtil.screenWidth * 0 / 100;

		// On partial frames only the board is repainted: 7 columns * 15 = 105 by 19 rows * 15 =
		// 285 pixels.
		if(!needsRedraw)
			g.setClip(offsetX, offsetY, 105, 285);

		SpriteTable.drawSprite( g ,159 ,0 ,0 ,Graphics.TOP | Graphics.LEFT);

		SpriteTable.drawSprite( g, 160, 0, SpriteTable.getSpriteHeight(159), Graphics.TOP | Graphics.LEFT );

		// Screen row i shows grid row i + 10, so rows 0..9, where new chains enter, are never
		// drawn.
		for(int i = 0; i < 19; i++)
		{
			for(int j = 0; j < 7; j++)
			{
				int px = offsetX + j * cellLength + 1;
				int py = offsetY + i * cellLength + 1;
				PlayerState c;
				if(((c = grid[j][i + 10]) != null) && (c.type != 0))
					if(c.state == 0)
					{
						paintCell(g, px, py, c);
					}
					else if(c.state == 1) // blinks with flashTimerA
					{
						// flashTimerA runs 0..200, so the normal sprite shows above 100 and a
						// fixed per-type sprite shows otherwise.
						if(flashTimerA - 100 > 0)
							paintCell(g, px, py, c);
						else if(c.type == 2)
							GameUtil.drawSpriteAt(g, 149, px+7, py+7, 384);
						else if(c.type == 1)
							GameUtil.drawSpriteAt(g, 151, px+7, py+7, 384);
						else
							GameUtil.drawSpriteAt(g, 153, px+7, py+7, 384);
					}
					else if(c.state == 2) // blinks with flashTimerB
					{
						// flashTimerB runs 0..800, so the normal sprite shows above 400 and a
						// flashSprites image matching type and shape shows otherwise.
						if(flashTimerB - 400 > 0)
							paintCell(g, px, py, c);
						else
						{
							byte rot = c.shape;
							px += 7;
							py += 7;
							switch(rot)
							{
								case 0:
									if(c.type == 1)
										GameUtil.drawSpriteAt(g, flashSprites[1], px, py, 384);
									else if(c.type == 3)
										GameUtil.drawSpriteAt(g, flashSprites[4], px, py, 384);
									else
										GameUtil.drawSpriteAt(g, flashSprites[11], px, py, 384);
									break;
								case 1:
									if(c.type == 1)
										GameUtil.drawSpriteAt(g, flashSprites[2], px, py, 384);
									else if(c.type == 3)
										GameUtil.drawSpriteAt(g, flashSprites[5], px, py, 384);
									else
										GameUtil.drawSpriteAt(g, flashSprites[11], px, py, 384);
									break;
								case 2:
								case 3:
									if(c.type == 1)
										GameUtil.drawSpriteAt(g, flashSprites[0], px, py, 384);
									else if(c.type == 3)
										GameUtil.drawSpriteAt(g, flashSprites[3], px, py, 384);
									else
										GameUtil.drawSpriteAt(g, flashSprites[8], px, py, 384);
									break;
								case 4:
									GameUtil.drawSpriteAt(g, flashSprites[6], px, py, 384);
									break;
								case 5:
									GameUtil.drawSpriteAt(g, flashSprites[7], px, py, 384);
									break;
								case 6:
									GameUtil.drawSpriteAt(g, flashSprites[9], px, py, 384);
									break;
								case 7:
									GameUtil.drawSpriteAt(g, flashSprites[10], px, py, 384);
									break;
							}
						}
					}
					else
					{
						paintCell( g, px, py, c );
					}
			}
		}
	}

	static final void paintScore(Graphics g)
	{
		// A frame 45% wide, flush with the right edge and two text lines tall: the label sits on
		// the first line, the value on the second.
		int right = GameUtil.screenWidth * 100 / 100;
		int top = GameUtil.screenHeight * 5 / 100;
		int w = GameUtil.screenWidth * 45 / 100;
		GameUtil.useBold();
		int k = GameUtil.lineHeight();
		int border = GameFlow.borderSize( true );
		GameFlow.drawFrame( g, right - w, top, w, k*2, true );
		GameUtil.drawText( g, "" + score, right - border, top+k, Graphics.VCENTER | Graphics.RIGHT );
		GameUtil.drawText( g, GameUtil.getText(16), right - border, top, Graphics.VCENTER | Graphics.RIGHT );
	}

	static final void paintLevel(Graphics g)
	{
		int right = GameUtil.screenWidth * 100 / 100;
		int top = GameUtil.screenHeight * 45 / 100;
		int w = GameUtil.screenWidth * 45 / 100;
		GameUtil.useBold();
		int k = GameUtil.lineHeight();
		int border = GameFlow.borderSize( true );
		GameFlow.drawFrame( g, right - w, top, w, k*2, true );
		// After a level-up the number is drawn only when flashTimerC exceeds 200 of its 400 cycle.
		if( spawnDelay > 0 )
		{
			if(flashTimerC - 200 > 0)
				GameUtil.drawText( g, "" + (level+1), right - border, top+k, Graphics.VCENTER | Graphics.RIGHT );
		}
		else
			GameUtil.drawText( g, "" + (level+1), right - border, top+k, Graphics.VCENTER | Graphics.RIGHT );
		GameUtil.drawText( g, GameUtil.getText(50), right - border, top, Graphics.VCENTER | Graphics.RIGHT );
	}

	static final void update( int delay )
	{
		if( App.paused )
			return;
		// With GameCanvas.firstRun set, reaching level index 1 ends the session and switches to
		// screen 1.
		if(GameCanvas.firstRun && (level >= 1))
		{
			exitRequested = true;
			GameCanvas.setScreen( 1 );
			return;
		}
		// Input is read before the game-over return so FIRE can still leave the game-over overlay.
		handleInput();
		
		if( gameOver )
			return;
		
		// breakGroup sets dropDelay to 200; it counts down only while cells are marked.
		if(clearing)
			dropDelay -= delay;
		
		flashTimerA += delay;
		flashTimerB += delay;
		if(flashTimerA > 200)
			flashTimerA = 0;
		if(flashTimerB > 800)
			flashTimerB = 0;
		
		flashTimerC += delay;
		if(flashTimerC > 400)
			flashTimerC = 0;
		
		if(spawnDelay > 0)
		{
			spawnDelay -= delay;
			needsRedraw = true;
		}
		
		// E.g. at level 0 a score of 100 raises the level to 1 and the next threshold to 200; past
		// the table each level-up adds another 1000.
		if(score >= nextLevelScore)
		{
			level++;
			GameUtil.playMusic(4);
			if( level < levelCount )
				nextLevelScore = levelTable[level*6 + 3];
			else
				nextLevelScore += levelTable[(levelCount-1)*6 + 3];
			spawnDelay = 2000;
			needsRedraw = true;
		}
		
		if(clearing)
		{
			blinkTimer += delay;
			if(blinkTimer > 100)
				blinkTimer = 0;
		}

		fallTimer += delay;
		// A fall step happens every 200 of delay, or every 50 while DOWN is held.
		int fallSpeed = fastDrop ? 50 : 200;
		if(fallTimer >= fallSpeed)
		{
			fallTimer = 0;
			if(clearing)
			{
				// Marked cells stay visible until dropDelay has run out and a fall step comes
				// round; then pendingRescan lets the survivors fall.
				if(dropDelay < 0)
				{
					removeBroken();
					pendingRescan = true;
				}
			}
			else
			{
				blinkTimer = 0;
				// Stays true while any other chain can still move.
				if(pendingRescan)
					pendingRescan = processOthers();
				// A new piece spawns only when the active chain can no longer move, nothing is
				// marked and every other chain has settled.
				if(!processActive() && !clearing && !pendingRescan)
				{
					int lc = level;
					if(lc >= levelCount)
						lc = levelCount - 1;
					int maxType = levelTable[lc*6 + 0];
					int pct1 = levelTable[lc*6 + 1];
					int pct2 = levelTable[lc*6 + 2];
					// Two separate rolls: e.g. level 2 gives type 1 when the first roll is below
					// 1, else type 2 when a second roll is below 2, else 3 plus randomInt(6).
					int r = GameUtil.randomInt(100);
					if(r < pct1)
						pieceType = 1;
					else if(GameUtil.randomInt(100) < pct2)
						pieceType = 2;
					else
						pieceType = 3 + GameUtil.randomInt(maxType);
					// A failed spawn ends the game; a good one earns 5 points.
					gameOver = !spawnPiece(pieceType);
					if(!gameOver)
					{
						score += 5;
						needsRedraw = true;
					}
					else
						GameUtil.playMusic(2);
					fastDrop = false;
				}
			}
		}
	}


	/**
	 * Claims a free slot with a new group id, then builds a vertical chain in a random column
	 * whose head sits at row 9, just above the visible area, with segment scores counting up from
	 * the id toward the tail. Returns false when no slot is free or when row 9 already holds a
	 * non-empty cell with a nonzero state.
	 */
	static final boolean spawnPiece(int type)
	{
		rightMoves = 0;
		leftMoves = 0;
		int groupScore = 0;
		short baseScore = 0;
		int slot = 0;
		boolean found = false;
		while(slot < 60)
		{
			if(slotQueue[slot] < 0)
			{
				pieceCounter += 2;
				groupScore = 10 * pieceCounter;
				baseScore = (short)groupScore;
				slotQueue[slot] = (short)groupScore;
				activeSlot = slot;
				found = true;
				break;
			}
			slot++;
		}
		if(found)
		{
			PlayerState bottom;
			for(int i = 0; i < 7; i++)
				if(((bottom = grid[i][9]).type != 0) && (bottom.state != 0))
					return false;
			
			// Chain length comes from the level's min and max columns, e.g. level 2 gives 3 to 7;
			// past the table it is fixed at 10.
			int column = GameUtil.randomInt(7);
			int h = 10;
			if( level < levelCount )
			{
				int minHeight = levelTable[level*6 + 4];
				int maxHeight = levelTable[level*6 + 5];
				h = GameUtil.randomInt(maxHeight - minHeight + 1) + minHeight;
			}
			
			// For h = 3 and id 40: row 9 is the head with score 40, row 8 a body with 41, row 7
			// the tail with 42.
			for(int row = 9; row > 9 - h; row--)
			{
				grid[column][row].score = baseScore++;
				grid[column][row].state = (byte)type;
				grid[column][row].direction = 3;
				grid[column][row].shape = 2;
				
				if((9 - row) == 0)
					grid[column][row].type = 1;
				else if((9 - h - row + 1) == 0)
					grid[column][row].type = 3;
				else
					grid[column][row].type = 2;
			}
			return true;
		}
		return false;
	}


	/**
	 * settleGroup returns false when the active chain is boxed in, and update then spawns a new
	 * piece.
	 */
	static final boolean processActive()
	{
		return settleGroup(slotQueue[activeSlot]);
	}

	/**
	 * ORs the results, so the result is true while any non-active chain still moved.
	 */
	static final boolean processOthers()
	{
		boolean res = false;
		for(int i = 0; i < 60; i++)
			if(slotQueue[i] >= 0 && i != activeSlot)
				res |= settleGroup(slotQueue[i]);
		return res;
	}

	/**
	 * Moves one chain a single step, then re-checks it for contact and sets each segment's shape.
	 * The first pass walks from the head along consecutive scores, moving the head down (or
	 * sideways when blocked or steered) and pulling each following segment into the cell the one
	 * before it vacated. The second pass walks the chain again in visible rows to trigger breaks
	 * and pick shapes. Returns false if the chain is gone or its head (other than a state-1 head)
	 * is blocked below, left and right; otherwise true.
	 */
	static final boolean settleGroup(int scoreType)
	{
		int column = -1;
		int row = -1;
		int oldColumn = -1;
		int oldRow = -1;
		int score = scoreType;
		if(scoreType < 0)
			return false;
		// find the head segment of the group (topmost match)
		for(int i = 28; i >= 0; i--)
		{
			for(int j = 0; j < 7; j++)
			{
				PlayerState c;
				if(((c = grid[j][i]) != null) && (c.type == 1) && (c.score == score))
				{
					column = oldColumn = j;
					row = oldRow = i;
					break;
				}
			}
		}
		if(column < 0)
			return false;
		boolean freeze = false;
		PlayerState pc;
		// The walk goes on while the cell carries the expected next score and holds a segment.
		while (((pc = grid[column][row]).score == score) && ((pc.type == 1) || (pc.type == 2) || (pc.type == 3)))
		{
			PlayerState rightCell = cellRight(column, row);
			PlayerState leftCell = cellLeft(column, row);
			PlayerState belowCell = cellBelow(column, row);
			if((pc.type == 1) && (pc.state != 1) && ((belowCell == null) || (belowCell.type != 0)) && ((leftCell == null) || (leftCell.type != 0)) && ((rightCell == null) || (rightCell.type != 0))) {
				return false;
			}
			// set slide: only the player's active group, and only when falling
			if((pc.type == 1) && (score == slotQueue[activeSlot]) && ( belowCell != null ) && (belowCell.type == 0) && !fastDrop)
			{
				// Steering applies only to the active chain's head while it is falling normally; a
				// step out of the column sets freeze, so the head moves sideways in the freeze
				// branch instead of down.
				if(leftMoves > 0)
				{
					leftMoves--;
					pc.direction = 0;
					if( ( leftCell != null ) && ( leftCell.score == (score + 1) ) )
						freeze = false;
					else if(leftCell != null)
					{
						leftMoves--;
						freeze = true;
					}
				}
				else if(rightMoves > 0)
				{
					rightMoves--;
					pc.direction = 1;
					if( ( rightCell != null ) && ( rightCell.score == (score + 1) ) )
						freeze = false;
					else if( rightCell != null )
					{
						rightMoves--;
						freeze = true;
					}
				}
			}
			if (!freeze)
			{
				// An empty cell below lets the segment fall; fastDrop, or a step back toward the
				// following segment, also sets freeze so the freeze branch runs after the fall.
				if( ( belowCell != null ) && (belowCell.type == 0) )
				{
					if(fastDrop)
						freeze = true;
					else if( (pc.direction == 0) && ( leftCell != null ) && ( leftCell.score == (score + 1) ) )
						freeze = true;
					else if( ( pc.direction == 1 ) && ((rightCell != null) && (rightCell.score == (score + 1))) )
						freeze = true;
					// direction 3 marks a segment with no sideways move. The freeze branch below
					// reads it to pick a free side.
					pc.direction = 3;
					pc.copyTo(belowCell);
					oldColumn = column;
					oldRow = row;
				}
				else
					freeze = true;
			}
			// State-1 segments are skipped here.
			if((freeze) && (pc.state != 1))
			{
				if(pc.type == 1)
				{
					// With no steering, a head that cannot fall picks a free side, at random when
					// both are free.
					if(pc.direction == 3)
					{
						if(((leftCell != null) && (rightCell != null)) && ((leftCell.type == 0) && (rightCell.type == 0)))
						{
							if(GameUtil.randomInt(2) == 0)
								pc.direction = 0;
							else
								pc.direction = 1;
						}
						else if((leftCell != null) && (leftCell.type == 0))
							pc.direction = 0;
						else if((rightCell != null) && (rightCell.type == 0))
							pc.direction = 1;
					}
					if((pc.direction == 0) && ( leftCell != null ) && (leftCell.type == 0))
					{
						pc.copyTo( leftCell );
						oldColumn = column;
					}
					else if( ( pc.direction == 1) && (( rightCell != null ) && (rightCell.type == 0 )) )
					{
						pc.copyTo( rightCell );
						oldColumn = column;
					}
					else
						break;
				}
				else
				{ // follow the previous segment
					// A body or tail segment steps into the cell the previous segment just left.
					// direction records whether that move went right (1) or left (0).
					if((oldColumn - column) > 0)
						pc.direction = 1;
					else
						pc.direction = 0;
					pc.copyTo(grid[oldColumn][oldRow]);
					oldColumn = column;
				}
			}
			// The tail ends the chain walk.
			if(pc.type == 3)
				break;
			
			// The next segment carries score + 1 and lies right, left or above; moving up resets
			// freeze for that segment.
			if((rightCell != null) && (rightCell.score == (score + 1)))
			{
				column++;
			}
			else if((leftCell != null) && (leftCell.score == (score + 1)))
			{
				column--;
			}
			else
			{
				row--;
				freeze = false;
				if(row < 0)
					break;
			}
			score++;
		}
		// Restarts from the head id for the contact and shape pass.
		score = scoreType;
		// check the settled group for matches and update segment shapes
		for(int i = 28; i >= 10; i--)
		{
			for(int j = 0; j < 7; j++)
			{
				PlayerState c;
				if(((c = grid[j][i]) != null) && (c.type == 1) && (c.score == score))
				{
					column = j;
					row = i;
					do
					{
						pc = grid[column][row];
						PlayerState upCell = cellAbove(column, row);
						PlayerState downCell = cellBelow(column, row);
						PlayerState leftCell = cellLeft(column, row);
						PlayerState rightCell = cellRight(column, row);
						// Links are scores differing by one. Ids step by 20 and a chain has at
						// most 10 segments, e.g. 20..29 then 40..49, so two chains never look
						// linked.
						boolean leftAdjacent = (leftCell != null) && ((leftCell.score == (score + 1)) || (leftCell.score == (score - 1)));
						boolean rightAdjacent = (rightCell != null) && ((rightCell.score == (score + 1)) || (rightCell.score == (score - 1)));
						boolean upAdjacent = (upCell != null) && ((upCell.score == (score + 1)) || (upCell.score == (score - 1)));
						boolean downAdjacent = (downCell != null) && ((downCell.score == (score + 1)) || (downCell.score == (score - 1)));
						if(pc.type == 1)
						{
							// A state-1 head breaks the chain under it, or itself once it reaches
							// the bottom row or rests on a type-4 cell; an empty cell below makes
							// breakGroup return without effect.
							if(pc.state == 1)
							{
								if((row < 28) && ((downCell == null) || (downCell.type != 4)))
								{
									breakGroup(downCell);
									break;
								}
								breakGroup(pc);
								break;
							}
							// A state-2 head that touches a non-empty, non-type-4 cell of another
							// state removes every cell of that state, then itself; neighbours are
							// tried left, right, below.
							if(pc.state == 2)
							{
								if(row >= 28)
									breakGroup(pc);
								else if(((leftCell != null) && (leftCell.state != 2)) && ((leftCell.type != 4) && (leftCell.type != 0)))
								{
									breakColor(leftCell);
									breakGroup(pc);
									break;
								}
								else if(((rightCell != null) && (rightCell.state != 2)) && ((rightCell.type != 4) && (rightCell.type != 0)))
								{
									breakColor(rightCell);
									breakGroup(pc);
									break;
								}
								else if(((downCell != null) && (downCell.state != 2)) && ((downCell.type != 4) && (downCell.type != 0)))
								{
									breakColor(downCell);
									breakGroup(pc);
									break;
								}
							}
							else
							{
								// An ordinary head breaks a touching chain of the same state that
								// is not its own linked neighbour and has a different group key,
								// score / 10.
								int startGroup = score / 10;
								if(!leftAdjacent && ((leftCell != null) && (leftCell.state == pc.state)) && ((leftCell.score / 10) != startGroup))
									breakGroup(leftCell);
								else if(!rightAdjacent && ((rightCell != null) && (rightCell.state == pc.state)) && ((rightCell.score / 10) != startGroup))
									breakGroup(rightCell);
								else if(!downAdjacent && ((downCell != null) && (downCell.state == pc.state)) && ((downCell.score / 10) != startGroup))
									breakGroup(downCell);
							}
						}
						
						// Corner shapes take priority over straight ones; an unlinked segment gets
						// shape 2.
						if(upAdjacent && leftAdjacent)
							pc.shape = 6;
						else if(upAdjacent && rightAdjacent)
							pc.shape = 7;
						else if(downAdjacent && leftAdjacent)
							pc.shape = 4;
						else if(downAdjacent && rightAdjacent)
							pc.shape = 5;
						else if(leftAdjacent)
							pc.shape = 0;
						else if(rightAdjacent)
							pc.shape = 1;
						else if(upAdjacent)
							pc.shape = 3;
						else
							pc.shape = 2;
						
						if(pc.type == 3)
							break;
						
						// Follows the chain toward the tail.
						if((leftCell != null) && (leftCell.score == (score + 1)))
							column--;
						else if((rightCell != null) && (rightCell.score == (score + 1)))
							column++;
						else if((upCell != null) && (upCell.score == (score + 1)))
							row--;
						score++;
					}
					while (true);
					break;
				}
			}
		}
		return true;
	}


	///////////////////////////////////////////////////////
	//
	static final void breakGroup(PlayerState pc)
	{
		// Marks every segment whose score / 10 equals this cell's, so the whole chain goes, e.g. a
		// segment scored 43 marks all scores 40..49.
		if(pc == null)
			return;
		if((pc.type == 0) || (pc.type == 4))
			return;
		int refScore = pc.score / 10;
		for(int i = 28; i >= 0; i--)
			for(int j = 0; j < 7; j++)
			{
				PlayerState c;
				if(((c = grid[j][i]) != null) && (c.type != 0) && (c.type != 4) && (c.state != 0) && ((c.score / 10) == refScore))
					c.state = 0;
			}
		clearing = true;
		// The sound follows the last spawned piece type, not the broken cell.
		if(pieceType == 1)
			GameUtil.playMusic(5);
		else if(pieceType == 2)
			GameUtil.playMusic(6);
		else
			GameUtil.playMusic(3);
		// Delays the removal so marked cells can be seen first.
		dropDelay = 200;
	}

	static final void breakColor(PlayerState pc)
	{
		if(pc == null)
			return;
		if((pc.type == 0) || (pc.type == 4))
			return;
		
		// Marks every cell sharing this state, across the whole grid including hidden rows.
		int refState = pc.state;
		for(int i = 28; i >= 0; i--)
			for(int j = 0; j < 7; j++)
			{
				PlayerState c;
				if(((c = grid[j][i]) != null) && (c.state == refState) && (c.state != 0))
					c.state = 0;
			}
		clearing = true;
		if(pieceType == 1)
			GameUtil.playMusic(5);
		else if(pieceType == 2)
			GameUtil.playMusic(6);
		else
			GameUtil.playMusic(3);
	}

	static final void removeBroken()
	{
		// Only visible rows 10..28 are scanned; a marked segment becomes empty with score 0.
		for(int i = 28; i >= 10; i--)
		{
			for(int j = 0; j < 7; j++)
			{
				PlayerState c;
				if(((c = grid[j][i]) == null) || (c.type == 0) || (c.type == 4) || (c.state != 0)) {}
				else
				{
					// Removing a chain's head frees its slot and adds 10 points.
					if(c.type == 1)
						for(int scf = 0; scf < 60; scf++)
							if(slotQueue[scf] == c.score)
							{
								score += 10;
								slotQueue[scf] = -1;
								needsRedraw = true;
							}
					c.type = 0;
					c.score = 0;
				}
			}
		}
		clearing = false;
	}

	///////////////////////////////////////////////////////

	static final PlayerState cellAbove(int column, int row) {
		// Each neighbour helper returns null past the grid edge: rows 0..28, columns 0..6.
		if(row <= 0)
			return null;
		else
			return grid[column][row - 1];
	}

	static final PlayerState cellBelow(int column, int row) {
		if(row >= 28)
			return null;
		else
			return grid[column][row + 1];
	}

	static final PlayerState cellLeft(int column, int row) {
		if(column <= 0)
			return null;
		else
			return grid[column - 1][row];
	}

	static final PlayerState cellRight(int column, int row) {
		if(column >= 6)
			return null;
		else
			return grid[column + 1][row];
	}

	static final void handleInput()
	{
		// On the game-over screen FIRE or key code -6 records the score and leaves for screen 1.
		if( gameOver && ( ( GameUtil.keyAction == Canvas.FIRE ) || ( GameUtil.keyAction == -6 ) ) )
		{
			GameCanvas.insertScore( score );
			GameCanvas.setScreen( 1 );
		}
		if( ( GameUtil.keyAction == -7 ) && !gameOver )
		{
			GameCanvas.pauseGame();
		}
		// Each press sets a budget of two side steps, consumed during the following fall steps.
		if(pieceType != 1)
		{
			if(GameUtil.keyAction == Canvas.LEFT)
				leftMoves = 2; //used for free horizontal moves
			if(GameUtil.keyAction == Canvas.RIGHT)
				rightMoves = 2;
		}
		// DOWN drops fast and cancels pending side moves. Any other key clears fastDrop.
		if(GameUtil.keyAction == Canvas.DOWN)
		{
			rightMoves = 0;
			leftMoves = 0;
			fastDrop = true;
		}
		else
			fastDrop = false;
	}
}
