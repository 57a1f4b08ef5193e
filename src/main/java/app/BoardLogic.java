/*
 * Applies the four power items to the bubble board, reading and rewriting game.board.cells and the
 * game's per-cell bubbles and bubbleViews arrays. A private scratch grid holds 1 for a marked cell
 * and 999 for an unmarked one. Items 1 and 4 clear it, mark cells, then remove the marked ones.
 * activateItem dispatches on itemIndex: item 1 marks a blast pattern around the target, item 4
 * calls floodFill once per color digit of the target, and items 2 and 3 act on the target
 * directly. Every call ends by clearing game.powerActive and game.board.itemSelected.
 */
package app;

import javax.microedition.lcdui.game.Sprite;

/*
 * Applies the power items to the bubble grid
 */
public final class BoardLogic{
	//local reference
	private GameCanvas game;
	//Data Members
	//grid[][] : grid array for check items for removal
	private int[][] grid;
	//busy is true once a marked cell has been expanded
	private boolean busy = false;
	//pendingBurst is set when the first color of the target bubble forms a match
	private boolean pendingBurst = false;
	//used in Main Class, to check if power item is used
	boolean itemUsed = false;
	//number of neighbor cells marked around the target
	private int neighborCount = 0;
	//keeps the flood fill running while new cells are found
	private boolean flooding;
	//total Count on the same object
	private int floodTotal;
	//Class Constructor
	BoardLogic(GameCanvas game){
		//The Game
		this.game = game;
		//2D Array for Grid
		grid = new int[BallBoard.rows][BallBoard.cols];
	}
	//fuction for setting array objects to no list, the no number off screen or "empty"
	private void clearGrid() {
		// Resets every cell to 999, the unmarked value; item 1 and floodFill both call it first so
		// marks from an earlier call never leak into a new one.
		for (int row=0; row < BallBoard.rows;row++){			
			for (int col=0;col < BallBoard.cols;col++){
				grid[row][col] = 999;
			}
		}
	}
	//Activate Item in the status Bar
	protected final void activateItem(int itemIndex, int row, int col){
		// busy guards the item 1 scan below; resetting it here lets each call expand its target
		// again.
		busy = false;
		System.out.println("in power check...");
		//item 1: blast the cells around the target
		if(itemIndex == 1){
			System.out.println("in item 1..");
			int targetRow = row;
			int targetCol = col;
			clearGrid();
			neighborCount = 0;
			//set the nearest neighbors
			grid[targetRow][targetCol] = 1;
			// The target is the only cell marked 1 at this point, so the scan finds it and expands
			// it; busy then stops the scan so cells marked during expansion are not expanded in
			// turn.
			for(int setRow=0;setRow<BallBoard.rows;setRow++){
				for(int setCol=0;setCol<BallBoard.cols;setCol++){
					if(grid[setRow][setCol] == 1){
						busy = true;
						try{
							// First ring: the cell above plus its left and right neighbors where
							// they exist, then the same below. Both parity branches mark the same
							// two diagonals, only in a different order, so an interior target at
							// row 3, col 4 adds 3 + 3 = 6 to neighborCount.
							if(setRow-1 >= 0){
								grid[setRow-1][setCol] = 1;
								neighborCount++;
								if (setRow % 2 != 0) {
									if (setCol+1 <= BallBoard.cols-1){
										grid[setRow-1][setCol+1] = 1;
										neighborCount++;
									}
									if (setCol-1 >= 0){
										grid[setRow-1][setCol-1] = 1;
										neighborCount++;
									}
								} 
								else {
									if (setCol-1 >= 0){
										grid[setRow-1][setCol-1] = 1;
										neighborCount++;
									}
									if (setCol+1 <= BallBoard.cols-1){
										grid[setRow-1][setCol+1] = 1;
										neighborCount++;
									}
								}
							}
							if(setRow+1 <= BallBoard.rows-1){
								grid[setRow+1][setCol] = 1;
								neighborCount++;
								if (setRow %2 != 0){
									if (setCol+1 <= BallBoard.cols-1){
										grid[setRow+1][setCol+1] = 1;
										neighborCount++;
									}
									if (setCol-1 >= 0){
										grid[setRow+1][setCol-1] = 1;
										neighborCount++;
									}
								} 
								else {
									if (setCol-1 >= 0){
										grid[setRow+1][setCol-1] = 1;
										neighborCount++;
									}
									if (setCol+1 <= BallBoard.cols-1){
										grid[setRow+1][setCol+1] = 1;
										neighborCount++;
									}

								}
								
							}
							
							// A marked board center cell is taken off the count; it is also
							// unmarked after the scan, so the blast never removes that cell.
							if(grid[BallBoard.rows/2][BallBoard.cols/2] == 1){
								neighborCount--;
							}
							System.out.println("count1=="+neighborCount);
							//widen the blast to the second ring of cells
							if(neighborCount > 1){
								// Second ring, only when more than one neighbor was marked. It
								// takes the cells two columns away on the same row and one row up
								// or down, one column away two rows up or down, and straight two
								// rows up or down. Each index is bounds-checked, and any other
								// exception is swallowed by the catch below.
								if(setCol-1 >=0){
									grid[setRow][setCol-1] = 1;
									if(setRow+2 <= BallBoard.rows-1){
										grid[setRow+2][setCol-1] = 1;
									}
									if(setRow-2 >=0){
										grid[setRow-2][setCol-1] = 1;
									}
								}
								if(setCol+1<=BallBoard.cols-1){
									grid[setRow][setCol+1] = 1;
									if(setRow+2 <= BallBoard.rows-1){
										grid[setRow+2][setCol+1] = 1;
									}
									if(setRow-2 >=0){
										grid[setRow-2][setCol+1] = 1;
									}
								}
								if(setCol-2 >= 0){
									grid[setRow][setCol-2] = 1;
									if(setRow+1 <= BallBoard.rows-1){
										grid[setRow+1][setCol-2] = 1;
									}
									if(setRow-1>=0){
										grid[setRow-1][setCol-2] = 1;
									}
								}
								if(setCol+2<=BallBoard.cols-1){
									grid[setRow][setCol+2] = 1;
									if(setRow+1 <= BallBoard.rows-1){
										grid[setRow+1][setCol+2] = 1;
									}
									if(setRow-1 >=0){
										grid[setRow-1][setCol+2] = 1;
									}
								}
								if(setRow+2 <= BallBoard.rows-1){
									grid[setRow+2][setCol] = 1;
								}
								if(setRow-2>=0){
									grid[setRow-2][setCol] = 1;
								}

								
							}
						}catch(Exception e){
							//Exception caught here
						}
					}
	                                // Stops the column scan right after the target is expanded;
	                                // without both breaks, cells marked below the target would be
	                                // found later in the scan and expanded too.
	                                if(busy==true){ break; }
				}
                                if(busy==true){ break; }
			}
			// Unmarks the center cell so the drop loop below leaves it on the board.
			if(grid[BallBoard.rows/2][BallBoard.cols/2] == 1){
				grid[BallBoard.rows/2][BallBoard.cols/2] = 999;
                        }
			//Drop Neighbors
			game.dropping = true;
			for (int r=0;r<BallBoard.rows;r++){
				for (int c=0;c<BallBoard.cols;c++){
					// Only marked cells that are still visible are removed, so empty slots inside
					// the blast area add no score.
					if (grid[r][c] == 1 && game.board.cells[r][c].visible){
						game.board.cells[r][c].visible = false;
						
						// The removed bubble becomes a Projectile built from its position and
						// frame, with a type 2 FloatingSprite at the same spot; the cell itself is
						// reset below.
						game.bubbles[r][c] = new Projectile(game.board.cells[r][c].x, 
								game.board.cells[r][c].y,							
								game.board.cells[r][c].frame);
						
						game.bubbleViews[r][c] = new FloatingSprite(game,
								game.board.cells[r][c].x,
								game.board.cells[r][c].y, 2);
						// A removed cell gets spriteIndex and frame 7 with the matching sprite;
						// floodFill skips cells whose spriteIndex is 7, so they are never removed
						// or scored again.
						game.board.cells[r][c].spriteIndex = 7;
						game.board.cells[r][c].frame = 7;
						game.board.cells[r][c].sprite
								= new Sprite(GameImages.ballImages[7], 
								GameCanvas.bubbleWidth,
								GameCanvas.bubbleHeight);
						// Score grows by the new FloatingSprite's frame plus one for each removed
						// cell.
						game.pendingScore+=(game.bubbleViews[r][c].frame+1);
					}
				}
			}
			// The target gets its own Projectile with frame 14, overwriting any Projectile the
			// loop above created for it.
			game.bubbles[row][col] = new Projectile(game.board.cells[row][col].x, 
					game.board.cells[row][col].y,							
					14);
			//Play bomb sound
                     
                        if(SettingsStore.enabled){
                            // All five effects are stopped before the bomb plays, so the bomb does
                            // not overlap them.
                            SoundPlayer.stop(game.effects.launchSound);
                            SoundPlayer.stop(game.effects.reflectSound);
                            SoundPlayer.stop(game.effects.destroySound);
                            SoundPlayer.stop(game.effects.newObjectSound);
                            SoundPlayer.stop(game.effects.bombSound);
                            SoundPlayer.play(game.effects.bombSound, 1);
                        }
			//Flush the grid
			game.levelStatus.markUnreached();
		
		}
		//
		// power 2
		// 
		else if(itemIndex == 2){
			System.out.println("in item 2.....");
			// Item 2 passes the target's spriteIndex and position to levelStatus.fillGroup; if
			// game.dropping is still false afterwards, the shot is given back by incrementing
			// shotsLeft.
			game.levelStatus.fillGroup(game.board.cells[row][col].spriteIndex,
					row, col);
			game.board.itemPending = false;
			if(!game.dropping)
				GameCanvas.shotsLeft++;
		}
		//
		//power 3
		//
		else if(itemIndex == 3){
			System.out.println("in item no 3....");
			// Item 3 removes only the target, with no Projectile, FloatingSprite or score, and
			// sets itemUsed for the caller while resetting game.powerUseCount.
			itemUsed = true;
			game.powerUseCount = 0;
			game.board.cells[row][col].visible = false;
			game.board.cells[row][col].spriteIndex = 7;
			game.board.cells[row][col].frame = 7;
			game.board.cells[row][col].sprite =  new Sprite(GameImages.ballImages[7],
					GameCanvas.bubbleWidth, 
					GameCanvas.bubbleHeight);
		}
		//
		// power 4
		// 
		else if(itemIndex == 4){
			System.out.println("in item 4.....");
			//check grid for bubbles to remove
			pendingBurst = false;
			// Frames 11, 12 and 13 set a two-digit spriteIndex whose tens and units digits are the
			// two colors the target matches; for 32, floodFill runs first with color 3, then with
			// color 2.
			if (game.board.cells[row][col].frame == 11 )
				game.board.cells[row][col].spriteIndex = 10;
			if (game.board.cells[row][col].frame == 12 )
				game.board.cells[row][col].spriteIndex = 32;
			if (game.board.cells[row][col].frame == 13 )
				game.board.cells[row][col].spriteIndex = 54;
			floodFill(game.board.cells[row][col].spriteIndex / 10, row, col);
			// A match on the first color is kept here because the second floodFill call overwrites
			// floodTotal.
			if (floodTotal > 2)
				pendingBurst = true;		
			// This second pass sees the board after the first one, so cells it already removed now
			// hold spriteIndex 7 and are skipped.
			floodFill(game.board.cells[row][col].spriteIndex % 10, row, col);
			// floodFill unmarks the target before removing anything, so the target is removed here
			// when either color gave a count above 2, which includes the target.
			if (floodTotal > 2 || pendingBurst){
				game.board.cells[row][col].visible = false;
				
				game.bubbles[row][col] = new Projectile(game.board.cells[row][col].x, 
						game.board.cells[row][col].y,							
						game.board.cells[row][col].frame);
				
				game.bubbleViews[row][col] = new FloatingSprite(game,
						game.board.cells[row][col].x,
						game.board.cells[row][col].y, 5);
				
				game.board.cells[row][col].spriteIndex = 7;
				game.board.cells[row][col].frame = 7;
				game.board.cells[row][col].sprite
					= new Sprite(GameImages.ballImages[7],
					GameCanvas.bubbleWidth,
					GameCanvas.bubbleHeight);
				game.pendingScore += (game.bubbleViews[row][col].frame + 1);
                                if(SettingsStore.enabled){
					SoundPlayer.stop(game.effects.launchSound);
					SoundPlayer.stop(game.effects.reflectSound);
					SoundPlayer.stop(game.effects.destroySound);
					SoundPlayer.stop(game.effects.newObjectSound);
					SoundPlayer.stop(game.effects.bombSound);
					SoundPlayer.play(game.effects.destroySound, 1);
				}
			}
			// markUnreached runs after every item 4 use, whether or not anything burst, as it does
			// after item 1.
			game.levelStatus.markUnreached();
		}
		// These flags are cleared after every call, including an itemIndex outside 1 to 4, which
		// changes nothing else.
		game.powerActive = false;
		game.board.itemSelected = false;
	}

/*
 * floodFill checks the other objects in sequence of the target
 */
	private void floodFill(int targetColor, int row , int col){
		//clear the grid
		clearGrid();

		//target cell
		grid[row][col] = 1;
	
		//add all the one cell that same color as target cell
		flooding = true;
		// temp counts the marks made in one pass, including cells marked again that were already
		// 1, so it settles only once the marked set stops growing.
		int temp;
		floodTotal = 0;		 
		// The loop ends when a pass marks exactly as many as the pass before; a first pass with no
		// matching neighbor gives temp 0, equal to floodTotal 0, and ends at once.
		while (flooding){
			temp = 0;
			for (int r=0; r < BallBoard.rows; r++){
                            for (int c = 0; c < BallBoard.cols; c++){
                                // A marked cell spreads the fill when either digit of its
                                // spriteIndex equals targetColor, but a neighbor is marked only
                                // when its whole spriteIndex equals targetColor: with color 3, a
                                // neighbor of 3 is marked, one of 32 is not.
                                if(((game.board.cells[r][c].spriteIndex / 10 == targetColor) || 
                                    (game.board.cells[r][c].spriteIndex % 10 == targetColor)) && 
                                    (grid[r][c] == 1)) {
                                    //check surrounding neighbors
                                    try{
                                        if (r - 1 >= 0){
                                                //top
                                                if (game.board.cells[r - 1][c].spriteIndex == targetColor){
                                                    grid[r - 1][c] = 1;
                                                    temp++;
                                                }
                                            // On odd rows the top-right neighbor is always checked
                                            // and top-left only when the cell straight above is
                                            // marked; even rows mirror this, the bottom neighbors
                                            // follow the same rule, and left and right are always
                                            // checked.
                                            if (r % 2 != 0) { //ODD row
                                                if (c + 1 <= BallBoard.cols - 1) { //top right
                                                    if (game.board.cells[r - 1][c + 1].spriteIndex == targetColor) {
                                                            grid[r - 1][c + 1] = 1;
                                                            temp++;
                                                    }
                                                }
                                                if (grid[r - 1][c] == 1) {
                                                    if (c - 1 >= 0) { //top left
                                                        if (game.board.cells[r - 1][c - 1].spriteIndex == targetColor) {
                                                            grid[r - 1][c - 1] = 1;
                                                            temp++;
                                                        }
                                                    }
                                                }
                                            } 
                                            else { //EVEN row
                                                if (c - 1 >= 0) { //top left
                                                    if (game.board.cells[r - 1][c - 1].spriteIndex == targetColor) {
                                                        grid[r - 1][c - 1] = 1;
                                                        temp++;
                                                    }
                                                }
                                                if (grid[r - 1][c] == 1) {
                                                    if (c + 1 <= BallBoard.cols - 1) { //top right
                                                        if (game.board.cells[r - 1][c + 1].spriteIndex == targetColor) {
                                                            grid[r - 1][c + 1] = 1;
                                                            temp++;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        if (r + 1 <= BallBoard.rows - 1) {
                                            //bottom
                                            if (game.board.cells[r + 1][c].spriteIndex == targetColor) {
                                                grid[r + 1][c] = 1;
                                                temp++;
                                            }
                                            if (r % 2 != 0) { //ODD row
                                                if (c + 1 <= BallBoard.cols - 1) { //bottom right
                                                    if (game.board.cells[r + 1][c + 1].spriteIndex == targetColor) {
                                                        grid[r + 1][c + 1] = 1;
                                                        temp++;
                                                    }
                                                }
                                                if (grid[r + 1][c] == 1) {
                                                    if (c - 1 >= 0) { //bottom left
                                                        if (game.board.cells[r + 1][c - 1].spriteIndex == targetColor) {
                                                            grid[r + 1][c - 1] = 1;
                                                            temp++;
                                                        }
                                                    }
                                                }
                                            } else { //EVEN row
                                                if (c - 1 >= 0) { //bottom left
                                                    if (game.board.cells[r + 1][c - 1].spriteIndex == targetColor) {
                                                        grid[r + 1][c - 1] = 1;
                                                        temp++;
                                                    }
                                                }
                                                if (grid[r + 1][c] == 1) {
                                                    if (c + 1 <= BallBoard.cols - 1) { //bottom right
                                                        if (game.board.cells[r + 1][c + 1].spriteIndex == targetColor) {
                                                            grid[r + 1][c + 1] = 1;
                                                            temp++;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        //left
                                        if(c-1>=0){
                                            if (game.board.cells[r][c-1].spriteIndex == targetColor) {
                                                grid[r][c - 1] = 1;
                                                temp++;
                                            }
                                        }
                                        //right
                                        if(c+1<=BallBoard.cols-1){
                                            if (game.board.cells[r][c+1].spriteIndex == targetColor) {
                                                grid[r][c + 1] = 1;
                                                temp++;
                                            }
                                        }
                                    }catch(Exception e){}
                                }	
                            }
			}
			if (temp > 0 && temp > floodTotal)
				flooding = true;	
			else if (floodTotal == temp )
				flooding = false;
				
			// During the loop floodTotal holds the previous pass's mark count; it is replaced by
			// the real cell count below.
			floodTotal = temp;
		}		
		// floodTotal becomes the number of marked cells, target included; activateItem reads this
		// value after each call.
		floodTotal = 0;
		//add all cells that have 1 as a value
		for (int r=0; r < BallBoard.rows; r++){
			for (int c=0; c < BallBoard.cols; c++){
				if (grid[r][c] == 1)
					floodTotal++;
			}
		}
		// The target is unmarked after counting, so a target with two matching neighbors gives
		// floodTotal 3 and removes those two neighbors, never the target itself.
		grid[row][col] = 999;

		if (floodTotal > 2){
			game.dropping = true;
			for (int r=0; r < BallBoard.rows; r++){
				for (int c=0; c < BallBoard.cols; c++){
					// Cells already reset to 7 are skipped so they are not removed or scored
					// twice.
					if (grid[r][c] == 1 && 
							game.board.cells[r][c].spriteIndex != 7){
						game.board.cells[r][c].visible = false;
						// Frames above 5 are shifted down by 8 for the Projectile, so frame 12
						// gives 4; lower frames pass through unchanged.
						if( game.board.cells[r][c].frame > 5)
							game.bubbles[r][c] = new Projectile(game.board.cells[r][c].x, 
								game.board.cells[r][c].y,							
								game.board.cells[r][c].frame - 8);
							else
							game.bubbles[r][c] = new Projectile(game.board.cells[r][c].x, 
									game.board.cells[r][c].y,							
									game.board.cells[r][c].frame);
						
						// Each removed cell gets a type 5 FloatingSprite and adds its frame plus
						// one to game.pendingScore, as in the item 1 blast.
						game.bubbleViews[r][c] = new FloatingSprite(game,
								game.board.cells[r][c].x,
								game.board.cells[r][c].y, 5);
						
						game.board.cells[r][c].spriteIndex = 7;
						game.board.cells[r][c].frame = 7;
						game.board.cells[r][c].sprite
								= new Sprite(GameImages.ballImages[7],
								GameCanvas.bubbleWidth, 
								GameCanvas.bubbleHeight);
						game.pendingScore += 
								(game.bubbleViews[r][c].frame + 1);
					}
				}
			}
		}
                System.out.println("*****************************");
		System.out.println("Total Count: "+floodTotal);
                System.out.println("*****************************");
	}	
}
