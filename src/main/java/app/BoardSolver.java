/*
 * Clears a group of matching balls on a row-offset grid and then drops every ball no longer linked
 * to the board's centre cell. fillGroup spreads marks through the anstep grid by repeated
 * whole-board passes until two passes count the same number of marking steps; if more than two
 * cells are marked, each is emptied to value 7, given a Projectile and a FloatingSprite, and
 * scored. It then calls markUnreached, which spreads through visit from the centre in the same
 * way, treating frame 7 as a gap. setSize must run before either, and both write into the
 * GameCanvas's board and score fields.
 */
package app;

import javax.microedition.lcdui.game.Sprite;

/**
 * One pair of marking grids is reused by both passes, so calling markUnreached erases whatever
 * fillGroup marked in anstep.
 */
public final class BoardSolver {

    private int rows, columns;
    /**
     * fillGroup's marks: 1 means the cell joined the group, 999 means not reached; only the value
     * 1 is ever tested.
     */
    private int[][] anstep;
    /**
     * markUnreached's marks, with the same 1/999 meaning; a visible cell still at 999 after its
     * passes is dropped.
     */
    private int[][] visit;
    /**
     * Marking steps counted in the previous fillGroup pass; after the loop it is reused to hold
     * the number of marked cells, which is what gets printed.
     */
    private int count = 0;
    /**
     * Marking steps in the previous markUnreached pass, compared with the current pass to decide
     * when to stop.
     */
    private int reachCount = 0;
    /**
     * Loop flags for the two passes, cleared when a pass counts as many steps as the one before.
     */
    private boolean filling, reaching;
    private GameCanvas  gameCanvas;

    /**
     * Keeps the canvas whose board, bubbles, bubbleViews and score both passes read and write; the
     * grids stay null until setSize runs.
     */
    public BoardSolver(GameCanvas canvas)
    {
        this.gameCanvas = canvas;
        
    }

    
    /**
     * Must run before either pass, since resetArrays and every pass index both grids. rows and
     * columns must not exceed the size of gameCanvas.board.cells, which is read with the same
     * indices, and some of those reads sit outside the try blocks. Calling it again replaces both
     * grids.
     */
    protected final void setSize(int rows,int columns)
    {
        this.rows = rows;
        this.columns = columns;
        
        anstep = new int[rows][columns];
        visit = new int[rows][columns];
    }
    
    /**
     * Puts every cell of both grids back to 999, so no mark survives from one pass or call into
     * the next.
     */
    private void resetArrays()
    {
        for (int i = 0; i < rows; i++)
        {
            for (int j = 0; j < columns; j++)
            {
                anstep[i][j] = 999;
                visit[i][j] = 999;
            }
        }
    }
    
    /*
     *  Function to fill number ww at index (xx, yy) and
     *  all the other similar values
     *        connected to it; a group of more than two is cleared
     */
    protected final void fillGroup(int ww, int xx, int yy)
    {
        //  Initializing Arrays
        resetArrays();
        //  Starting position is filled
        // as it is known to be same
        anstep[xx][yy] = 1;
        // Starting count at 0 means a first pass with no marks ends the loop at once, as happens
        // when the start cell does not match ww and so never spreads; the start cell is still
        // counted as one marked cell afterwards.
        count = 0;
        filling = true;

        //   Running till 1 are being filled
        while (filling)
        {

            // z counts marking steps, not new cells: a neighbour already at 1 is set and counted
            // again, so a pass that adds no new mark leaves anstep unchanged and the next pass
            // repeats its count exactly.
            int z = 0;
            // Scans row by row, left to right; marks set earlier in a pass are seen by cells
            // scanned later in it, so a group running down and to the right can fill in one pass,
            // while one running up or left needs more passes.
            for (int i = 0; i < rows; i++)
            {
                for (int j = 0; j < columns; j++)
                {
                    // 3rd step is to run
                    // all the filled (=1) position
                    // to fill other places around them
                    if (gameCanvas.board.cells[i][j].frame > 10 )
                    {
                        if ((gameCanvas.board.cells[i][j].spriteIndex%10 == ww || gameCanvas.board.cells[i][j].spriteIndex/10 == ww) && anstep[i][j] == 1)
                        {
                            // An exception in the checks below ends the neighbour checks for this
                            // cell only; marks already set stay, and the scan moves on to the next
                            // cell.
                            try{
                            // Row above. Each neighbour below follows one rule: a two-value
                            // neighbour (frame above 10) joins if either digit equals ww, any
                            // other only if its spriteIndex equals ww; joining sets it to 1 and
                            // adds one to z.
                            if ((i - 1) >= 0) {
                                
                               
                                // With ww 5, two-value neighbours with spriteIndex 52 or 25 both
                                // join, while a single-value neighbour needs spriteIndex 5
                                // exactly.
                                if (gameCanvas.board.cells[i - 1][j].frame>10) {

                                    if (gameCanvas.board.cells[i - 1][j].spriteIndex/ 10 == ww || gameCanvas.board.cells[i - 1][j].spriteIndex % 10 == ww) {
                                        anstep[i - 1][j] = 1;
                                        z++;
                                    }
                                } else {
                                    
                                    if (gameCanvas.board.cells[i - 1][j].spriteIndex== ww ) {
                                        anstep[i - 1][j] = 1;
                                        z++;
                                    }
                                }

                                // Rows are offset: from an odd row the diagonal above that is
                                // always tried is at j + 1, from an even row at j - 1. For (3, 2)
                                // that is (2, 3); for (4, 2) it is (3, 1).
                                if ((i % 2)!= 0) {

                                    if (((j + 1) <= (columns - 1))) {
                                        if (gameCanvas.board.cells[i - 1][j + 1].frame>10) {

                                            if (gameCanvas.board.cells[i - 1][j + 1].spriteIndex / 10 == ww || gameCanvas.board.cells[i - 1][j + 1].spriteIndex % 10 == ww) {
                                                anstep[i - 1][j + 1] = 1;
                                                z++;
                                            }
                                        } else {
                                            if (gameCanvas.board.cells[i - 1][j + 1].spriteIndex == ww) {
                                                anstep[i - 1][j + 1] = 1;
                                                z++;
                                            }
                                        }

                                        
                                    }
                                    // The other diagonal, (i - 1, j - 1), is tried only when (i -
                                    // 1, j) is already marked, by the check just above or earlier;
                                    // if it is not, a later pass may still reach it.
                                    if (anstep[i - 1][j] == 1) {
                                        if (((j - 1) >= 0)) {
                                            if (gameCanvas.board.cells[i - 1][j - 1].frame>10) {

                                                if (gameCanvas.board.cells[i - 1][j - 1].spriteIndex / 10 == ww || gameCanvas.board.cells[i - 1][j - 1].spriteIndex % 10 == ww) {
                                                    anstep[i - 1][j - 1] = 1;
                                                    z++;
                                                }
                                            } else {
                                                if (gameCanvas.board.cells[i - 1][j - 1].spriteIndex == ww) {
                                                    anstep[i - 1][j - 1] = 1;
                                                    z++;
                                                }
                                            }

                                            
                                        }
                                    }
                                } else {
                                    // Even row: the fixed diagonal above is at j - 1, and (i - 1,
                                    // j + 1) is tried only once (i - 1, j) is marked.
                                    if (((j - 1) >= 0)) {
                                        if (gameCanvas.board.cells[i - 1][j - 1].frame>10) {

                                            if (gameCanvas.board.cells[i - 1][j - 1].spriteIndex / 10 == ww || gameCanvas.board.cells[i - 1][j - 1].spriteIndex % 10 == ww) {
                                                anstep[i - 1][j - 1] = 1;
                                                z++;
                                            }
                                        } else {
                                            if (gameCanvas.board.cells[i - 1][j - 1].spriteIndex == ww) {
                                                anstep[i - 1][j - 1] = 1;
                                                z++;
                                            }
                                        }
                                        
                                    }
                                    if (anstep[i - 1][j] == 1) {
                                        if (((j + 1) <= (columns - 1))) {
                                            if (gameCanvas.board.cells[i - 1][j + 1].frame>10) {

                                                if (gameCanvas.board.cells[i - 1][j + 1].spriteIndex / 10 == ww || gameCanvas.board.cells[i - 1][j + 1].spriteIndex % 10 == ww) {
                                                    anstep[i - 1][j + 1] = 1;
                                                    z++;
                                                }
                                            } else {
                                                if (gameCanvas.board.cells[i - 1][j + 1].spriteIndex == ww) {
                                                    anstep[i - 1][j + 1] = 1;
                                                    z++;
                                                }
                                            }
                                        }
                                    }
                                }
                                
                                
                            }

                            // Row below, mirroring the row above: the fixed diagonal is at j + 1
                            // for odd rows and j - 1 for even rows, with the other diagonal gated
                            // on (i + 1, j) being marked.
                            if (((i + 1) <= (rows - 1)))
                            {
                                if (gameCanvas.board.cells[i + 1][j].frame>10) {

                                    if (gameCanvas.board.cells[i + 1][j].spriteIndex / 10 == ww || gameCanvas.board.cells[i + 1][j].spriteIndex % 10 == ww) {
                                        anstep[i + 1][j] = 1;
                                        z++;

                                    }
                                } else {
                                   
                                    if (gameCanvas.board.cells[i + 1][j].spriteIndex == ww) {
                                        anstep[i + 1][j] = 1;
                                        z++;

                                    }
                                }

                                // Odd row below: (i + 1, j + 1) is always tried; from (3, 2) that
                                // is (4, 3), while from (4, 2) the fixed one is (5, 1).
                                if ((i % 2) != 0) {

                                    if (((j + 1) <= (columns - 1))) {
                                        if (gameCanvas.board.cells[i + 1][j + 1].frame > 10) {

                                            if (gameCanvas.board.cells[i + 1][j + 1].spriteIndex / 10 == ww || gameCanvas.board.cells[i + 1][j + 1].spriteIndex % 10 == ww) {
                                                anstep[i + 1][j + 1] = 1;
                                                z++;
                                            }
                                        } else {
                                            if (gameCanvas.board.cells[i + 1][j + 1].spriteIndex == ww) {
                                                anstep[i + 1][j + 1] = 1;
                                                z++;
                                            }
                                        }

                                        
                                    }
                                    // Gated like the upper diagonal: with (i + 1, j) unmarked, (i
                                    // + 1, j - 1) is skipped this pass, which is one reason the
                                    // passes repeat until the count settles.
                                    if (anstep[i + 1][j] == 1) {
                                        if (((j - 1) >= 0)) {
                                            if (gameCanvas.board.cells[i + 1][j - 1].frame>10) {

                                                if (gameCanvas.board.cells[i + 1][j - 1].spriteIndex / 10 == ww || gameCanvas.board.cells[i + 1][j - 1].spriteIndex % 10 == ww) {
                                                    anstep[i + 1][j - 1] = 1;
                                                    z++;
                                                }
                                            } else {
                                                if (gameCanvas.board.cells[i + 1][j - 1].spriteIndex == ww) {
                                                    anstep[i + 1][j - 1] = 1;
                                                    z++;
                                                }
                                            }
                                           
                                        }
                                    }
                                } else {
                                    // Even row below: fixed diagonal at j - 1, with (i + 1, j + 1)
                                    // tried only once (i + 1, j) is marked.
                                    if (((j - 1) >= 0)) {
                                        if (gameCanvas.board.cells[i + 1][j - 1].frame>10) {

                                            if (gameCanvas.board.cells[i + 1][j - 1].spriteIndex / 10 == ww || gameCanvas.board.cells[i + 1][j - 1].spriteIndex % 10 == ww) {
                                                anstep[i + 1][j - 1] = 1;
                                                z++;
                                            }
                                        } else {
                                            if (gameCanvas.board.cells[i + 1][j - 1].spriteIndex == ww) {
                                                anstep[i + 1][j - 1] = 1;
                                                z++;
                                            }
                                        }
                                       
                                    }
                                    if (anstep[i + 1][j] == 1) {
                                        if (((j + 1) <= (columns - 1))) {
                                            if (gameCanvas.board.cells[i + 1][j + 1].frame>10) {

                                                if (gameCanvas.board.cells[i + 1][j + 1].spriteIndex / 10 == ww || gameCanvas.board.cells[i + 1][j + 1].spriteIndex % 10 == ww) {
                                                    anstep[i + 1][j + 1] = 1;
                                                    z++;
                                                }
                                            } else {
                                                if (gameCanvas.board.cells[i + 1][j + 1].spriteIndex == ww) {
                                                    anstep[i + 1][j + 1] = 1;
                                                    z++;
                                                }
                                            }
                                        }
                                    }
                                }
                                
                                
                            }

                            // Left and right neighbours are tried from every row, whatever its
                            // parity.
                            if (((j - 1) >= 0)) {
                                if (gameCanvas.board.cells[i][j- 1].frame>10) {

                                    if (gameCanvas.board.cells[i][j- 1].spriteIndex / 10 == ww || gameCanvas.board.cells[i][j- 1].spriteIndex % 10 == ww) {
                                        anstep[i][j - 1] = 1;
                                        z++;
                                    }
                                } else {
                                    if (gameCanvas.board.cells[i][j- 1].spriteIndex == ww) {
                                        anstep[i][j- 1] = 1;
                                        z++;
                                    }
                                }
                                
                            }
                            // A mark set at (i, j + 1) is seen when the scan reaches that cell
                            // later in this same pass, so a matching run to the right can grow by
                            // several cells in one pass.
                            if (((j + 1) <= (columns - 1))) {
                                if (gameCanvas.board.cells[i][j+ 1].frame>10) {

                                    if (gameCanvas.board.cells[i][j+ 1].spriteIndex / 10 == ww || gameCanvas.board.cells[i][j+ 1].spriteIndex % 10 == ww) {
                                        anstep[i][j+ 1] = 1;
                                        z++;
                                    }
                                } else {
                                    if (gameCanvas.board.cells[i][j+ 1].spriteIndex == ww) {
                                        anstep[i][j+ 1] = 1;
                                        z++;
                                    }
                                }
                                
                            }

                        }
                            catch(Exception ex)
                            {
                                
                            }
                        }
                    } else if (gameCanvas.board.cells[i][j].spriteIndex == ww && anstep[i][j] == 1) {
                            
                            // A single-value cell that equals ww and is marked spreads to the same
                            // neighbours, under the same rules, as the two-value branch above;
                            // only the test on the cell itself differs.
                            try{
                           
                            if ((i - 1) >= 0) {
                               
                                if (gameCanvas.board.cells[i - 1][j].frame>10) {

                                    if (gameCanvas.board.cells[i - 1][j].spriteIndex / 10 == ww || gameCanvas.board.cells[i - 1][j].spriteIndex % 10 == ww) {
                                        anstep[i - 1][j] = 1;
                                        z++;
                                    }
                                } else {
                                    
                                    if (gameCanvas.board.cells[i - 1][j].spriteIndex == ww) {
                                        anstep[i - 1][j] = 1;
                                        z++;
                                    }
                                }

                                
                               
                                // Same parity split and gated diagonal as above; a change to the
                                // neighbour layout has to be made in both branches, and
                                // markUnreached uses its own copy of the layout.
                                if ((i % 2) != 0) {

                                    if (((j + 1) <= (columns - 1))) {
                                        if (gameCanvas.board.cells[i - 1][j + 1].frame>10) {

                                            if (gameCanvas.board.cells[i - 1][j + 1].spriteIndex / 10 == ww || gameCanvas.board.cells[i - 1][j + 1].spriteIndex % 10 == ww) {
                                                anstep[i - 1][j + 1] = 1;
                                                z++;
                                            }
                                        } else {
                                            if (gameCanvas.board.cells[i - 1][j + 1].spriteIndex == ww) {
                                                anstep[i - 1][j + 1] = 1;
                                                z++;
                                            }
                                        }

                                        
                                    }
                                    if (anstep[i - 1][j] == 1) {
                                        if (((j - 1) >= 0)) {
                                            if (gameCanvas.board.cells[i - 1][j - 1].frame>10) {

                                                if (gameCanvas.board.cells[i - 1][j - 1].spriteIndex / 10 == ww || gameCanvas.board.cells[i - 1][j - 1].spriteIndex % 10 == ww) {
                                                    anstep[i - 1][j - 1] = 1;
                                                    z++;
                                                }
                                            } else {
                                                if (gameCanvas.board.cells[i - 1][j - 1].spriteIndex == ww) {
                                                    anstep[i - 1][j - 1] = 1;
                                                    z++;
                                                }
                                            }
                                            
                                        }
                                    }
                                } else {
                                    // Even row above for a single-value cell: fixed diagonal at j
                                    // - 1, the j + 1 side gated on (i - 1, j).
                                    if (((j - 1) >= 0)) {
                                        if (gameCanvas.board.cells[i - 1][j - 1].frame>10) {

                                            if (gameCanvas.board.cells[i - 1][j - 1].spriteIndex / 10 == ww || gameCanvas.board.cells[i - 1][j - 1].spriteIndex % 10 == ww) {
                                                anstep[i - 1][j - 1] = 1;
                                                z++;
                                            }
                                        } else {
                                            if (gameCanvas.board.cells[i - 1][j - 1].spriteIndex == ww) {
                                                anstep[i - 1][j - 1] = 1;
                                                z++;
                                            }
                                        }
                                       
                                        
                                    }
                                    if (anstep[i - 1][j] == 1) {
                                        if (((j + 1) <= (columns - 1))) {
                                            if (gameCanvas.board.cells[i - 1][j + 1].frame>10) {

                                                if (gameCanvas.board.cells[i - 1][j + 1].spriteIndex / 10 == ww || gameCanvas.board.cells[i - 1][j + 1].spriteIndex % 10 == ww) {
                                                    anstep[i - 1][j + 1] = 1;
                                                    z++;
                                                }
                                            } else {
                                                if (gameCanvas.board.cells[i - 1][j + 1].spriteIndex == ww) {
                                                    anstep[i - 1][j + 1] = 1;
                                                    z++;
                                                }
                                            }
                                        }
                                    }
                                }
                                
                                
                            }

                            // Row below for a single-value cell, checked exactly as in the
                            // two-value branch.
                            if (((i + 1) <= (rows - 1))) {
                                if (gameCanvas.board.cells[i + 1][j].frame>10) {

                                    if (gameCanvas.board.cells[i + 1][j].spriteIndex / 10 == ww || gameCanvas.board.cells[i + 1][j].spriteIndex % 10 == ww) {
                                        anstep[i + 1][j] = 1;
                                        z++;

                                    }
                                } else {
                                   
                                    if (gameCanvas.board.cells[i + 1][j].spriteIndex == ww) {
                                        anstep[i + 1][j] = 1;
                                        z++;

                                    }
                                }

                               
                                if ((i % 2) != 0) {

                                    if (((j + 1) <= (columns - 1))) {
                                        if (gameCanvas.board.cells[i + 1][j + 1].frame > 10) {

                                            if (gameCanvas.board.cells[i + 1][j + 1].spriteIndex / 10 == ww || gameCanvas.board.cells[i + 1][j + 1].spriteIndex % 10 == ww) {
                                                anstep[i + 1][j + 1] = 1;
                                                z++;
                                            }
                                        } else {
                                            if (gameCanvas.board.cells[i + 1][j + 1].spriteIndex == ww) {
                                                anstep[i + 1][j + 1] = 1;
                                                z++;
                                            }
                                        }

                                        
                                    }
                                    // (i + 1, j - 1) waits on (i + 1, j) here too, so the gating
                                    // behaves identically whichever kind of cell spreads.
                                    if (anstep[i + 1][j] == 1) {
                                        if (((j - 1) >= 0)) {
                                            if (gameCanvas.board.cells[i + 1][j - 1].frame>10) {

                                                if (gameCanvas.board.cells[i + 1][j - 1].spriteIndex / 10 == ww || gameCanvas.board.cells[i + 1][j - 1].spriteIndex % 10 == ww) {
                                                    anstep[i + 1][j - 1] = 1;
                                                    z++;
                                                }
                                            } else {
                                                if (gameCanvas.board.cells[i + 1][j - 1].spriteIndex == ww) {
                                                    anstep[i + 1][j - 1] = 1;
                                                    z++;
                                                }
                                            }
                                           
                                        }
                                    }
                                } else {
                                    if (((j - 1) >= 0)) {
                                        if (gameCanvas.board.cells[i + 1][j - 1].frame>10) {

                                            if (gameCanvas.board.cells[i + 1][j - 1].spriteIndex / 10 == ww || gameCanvas.board.cells[i + 1][j - 1].spriteIndex % 10 == ww) {
                                                anstep[i + 1][j - 1] = 1;
                                                z++;
                                            }
                                        } else {
                                            if (gameCanvas.board.cells[i + 1][j - 1].spriteIndex == ww) {
                                                anstep[i + 1][j - 1] = 1;
                                                z++;
                                            }
                                        }
                                        
                                    }
                                    if (anstep[i + 1][j] == 1) {
                                        if (((j + 1) <= (columns - 1))) {
                                            if (gameCanvas.board.cells[i + 1][j + 1].frame>10) {

                                                if (gameCanvas.board.cells[i + 1][j + 1].spriteIndex / 10 == ww || gameCanvas.board.cells[i + 1][j + 1].spriteIndex % 10 == ww) {
                                                    anstep[i + 1][j + 1] = 1;
                                                    z++;
                                                }
                                            } else {
                                                if (gameCanvas.board.cells[i + 1][j + 1].spriteIndex == ww) {
                                                    anstep[i + 1][j + 1] = 1;
                                                    z++;
                                                }
                                            }
                                        }
                                    }
                                }
                               
                                
                            }

                            // Same-row neighbours for a single-value cell; as above, marks made
                            // here are picked up later in the same pass.
                            if (((j - 1) >= 0)) {
                                if (gameCanvas.board.cells[i][j - 1].frame>10) {

                                    if (gameCanvas.board.cells[i][j - 1].spriteIndex / 10 == ww || gameCanvas.board.cells[i][j - 1].spriteIndex % 10 == ww) {
                                        anstep[i][j - 1] = 1;
                                        z++;
                                    }
                                } else {
                                    if (gameCanvas.board.cells[i][j - 1].spriteIndex == ww) {
                                        anstep[i][j - 1] = 1;
                                        z++;
                                    }
                                }
                               
                            }
                            // The cell's own mark is never changed, so a matching cell goes on
                            // re-marking and counting its neighbours in every later pass.
                            if (((j + 1) <= (columns - 1))) {
                                if (gameCanvas.board.cells[i][j + 1].frame>10) {

                                    if (gameCanvas.board.cells[i][j + 1].spriteIndex / 10 == ww || gameCanvas.board.cells[i][j + 1].spriteIndex % 10 == ww) {
                                        anstep[i][j + 1] = 1;
                                        z++;
                                    }
                                } else {
                                    if (gameCanvas.board.cells[i][j + 1].spriteIndex == ww) {
                                        anstep[i][j + 1] = 1;
                                        z++;
                                    }
                                }
                               
                            }

                        }
catch(Exception ex)
                            {
                                
                            }
                    }
                    
                    }
                

            }

            // Stop once a pass marks no more cells than the previous one
            if (z > 0 && z > count)
            {
                filling = true;
            }
            else if (count == z)
            {
                // Reached when this pass counted as many steps as the last, including 0 and 0 on
                // the first pass. Since an unchanged anstep repeats its count, the loop ends at
                // most one pass after growth stops. If z were below count, neither branch would
                // run and the loop would continue with count lowered.
                filling = false;
            }
            count = z;
           
            
        }



        // From here count holds the number of cells marked 1, which includes the start cell even
        // if it does not match ww.
        count = 0;
      
       
        // Every 1 on the grid is counted; the marking rules have already decided membership.
        for (int i = 0; i < rows; i++)
        {
            for (int j = 0; j < columns; j++)
            {
                 if (anstep[i][j] == 1)
            {
                count++;
            }
                
            }
        }
         
     
        
       
        // Only a group of three or more is cleared; with one or two marked cells, for example the
        // start cell and one matching neighbour, the board is left as it is, though markUnreached
        // still runs afterwards.
        if (count > 2)
        {
            // dropping is set here only; markUnreached drops balls without touching it.
            gameCanvas.dropping = true;
            for (int i = 0; i < rows; i++)
            {
                for (int j = 0; j < columns; j++)
                {
                    // 5th step is to
                    // clear all filled
                    if (anstep[i][j] == 1)
                    {
                        
                        // Hiding the cell first also keeps markUnreached's drop loop, which only
                        // takes visible cells, from dropping it a second time.
                        gameCanvas.board.cells[i][j].visible = false;
                        // The Projectile takes the cell's current frame, so it has to be built
                        // before the lines below overwrite frame with 7.
                        gameCanvas.bubbles[i][j] = new Projectile(gameCanvas.board.cells[i][j].x,gameCanvas.board.cells[i][j].y,gameCanvas.board.cells[i][j].frame);
                        gameCanvas.bubbleViews[i][j] = new  FloatingSprite(gameCanvas,  gameCanvas.board.cells[i][j].x,gameCanvas.board.cells[i][j].y,5);
                        
                        
                        // Value 7 in frame and spriteIndex empties the cell: markUnreached neither
                        // spreads from nor marks a cell whose frame is 7, so cleared cells cut the
                        // links to balls beyond them. This is why markUnreached is called only
                        // after this loop.
                        gameCanvas.board.cells[i][j].frame = 7;   
                        gameCanvas.board.cells[i][j].spriteIndex = 7;
                        // The sprite is rebuilt from image 7 at the canvas's bubble size so that
                        // what the cell draws follows its new value.
                        gameCanvas.board.cells[i][j].sprite = new Sprite(GameImages.ballImages[7], gameCanvas.bubbleWidth, gameCanvas.bubbleHeight);
                        // Points go to pendingScore: each cleared cell adds the new
                        // FloatingSprite's frame plus one, so the FloatingSprite must exist before
                        // this line.
                        gameCanvas.pendingScore  = gameCanvas.pendingScore+(gameCanvas.bubbleViews[i][j].frame+1);
                        
                        
                    }
                     
                }
                
            }
            
            // With sound enabled, all five effects are stopped, destroySound included, and then
            // destroySound alone is played.
            if (SettingsStore.enabled == true) {
                SoundPlayer.stop(gameCanvas.effects.launchSound);
                SoundPlayer.stop(gameCanvas.effects.reflectSound);
                SoundPlayer.stop(gameCanvas.effects.destroySound);
                SoundPlayer.stop(gameCanvas.effects.newObjectSound);
                SoundPlayer.stop(gameCanvas.effects.bombSound); 
                SoundPlayer.play(gameCanvas.effects.destroySound,1);
            }
        }
       
       // FILL THE UNATTACHED BUBBLES
        markUnreached();
        
        // The printed total is the marked-cell count, which is 1 or 2 when nothing was cleared.
        System.out.println("*****************************");
        System.out.println("Total Count: "+count);
         System.out.println("*****************************");
       
    }
    
    /*
     *  Function to mark all balls attached to the
     *    centre cell and clear all unattached ones
     */
    protected final void markUnreached()
    {
       // Initializing Arrays
        resetArrays();
        
        // resetArrays also wipes anstep, so fillGroup's marks are gone once this pass starts.
        reaching = true;
        reachCount = 0;
        
        // The centre cell is the only seed; with 11 rows and 8 columns it is (5, 4). It is marked
        // even when empty, but a centre whose frame is 7 never spreads, and then every visible
        // cell other than the centre is dropped.
        visit[rows / 2][columns / 2] = 1;

         while (reaching)
        {
            // As in fillGroup, z counts marking steps including repeats, and a first pass with no
            // marks ends the loop at once.
            int z = 0;
            for (int i = 0; i < rows; i++)
            {
                for (int j = 0; j < columns; j++)
                {
                    // Cells whose frame is 7 are gaps: they never spread, and the checks below
                    // never mark them.
                    if (gameCanvas.board.cells[i][j].frame != 7)
                    {
                        if (visit[i][j] == 1)
                        {
                            // An exception ends the neighbour checks for this cell only; marks
                            // already set stay.
                            try{
                            if ((i - 1) >= 0) {
                                
                                // visible is tested on the spreading cell, not the neighbour: a
                                // marked invisible cell reaches nothing further, while any
                                // neighbour whose frame is not 7 is marked whatever its
                                // visibility.
                                if (gameCanvas.board.cells[i][j].visible) {
                                    if ((gameCanvas.board.cells[i - 1][j].frame != 7)) {
                                        visit[i - 1][j] = 1;
                                        z++;
                                    }}

                                // Same offset as fillGroup, odd rows to j + 1 and even rows to j -
                                // 1, but the other diagonal is never tried here, so a cell reaches
                                // at most six neighbours where fillGroup can reach eight.
                                if ((i % 2) != 0) {

                                    if (((j + 1) <= (columns - 1))) {
                                        if (gameCanvas.board.cells[i][j].visible) {
                                            if ((gameCanvas.board.cells[i - 1][j + 1].frame != 7)) {
                                                visit[i - 1][j + 1] = 1;
                                                z++;
                                            }
                                        }
                                        
                                    }
                                } else {
                                    if (((j - 1) >= 0)) {
                                        if (gameCanvas.board.cells[i][j].visible) {
                                            if ((gameCanvas.board.cells[i - 1][j - 1].frame != 7)) {
                                                visit[i - 1][j - 1] = 1;
                                                z++;
                                            }
                                        }
                                    }
                                }
                               
                            }

                            // Row below, with the same single diagonal chosen by the parity of i.
                            if (((i + 1) <= (rows - 1))) {
                                
                                if (gameCanvas.board.cells[i][j].visible) {
                                    
                                    if ((gameCanvas.board.cells[i + 1][j].frame != 7)) {
                                        visit[i + 1][j] = 1;
                                        z++;
                                    }
                                }
                               
                                if ((i % 2) != 0) {

                                    if (((j + 1) <= (columns - 1))) {
                                        if (gameCanvas.board.cells[i][j].visible) {
                                            if ((gameCanvas.board.cells[i + 1][j + 1].frame != 7)) {
                                                visit[i + 1][j + 1] = 1;
                                                z++;
                                            }
                                        }
                                    }
                                } else {
                                    if (((j - 1) >= 0)) {
                                        if (gameCanvas.board.cells[i][j].visible) {
                                            if ((gameCanvas.board.cells[i + 1][j - 1].frame != 7)) {
                                                visit[i + 1][j - 1] = 1;
                                                z++;
                                            }
                                        }
                                    }
                                }
                                
                            }
                            
                            // Left and right; a mark set at (i, j + 1) is picked up when the scan
                            // reaches it later in this pass.
                            if (((j - 1) >= 0)) {
                                if (gameCanvas.board.cells[i][j].visible) {
                                    
                                    if ((gameCanvas.board.cells[i][j - 1].frame != 7)) {
                                        visit[i][j - 1] = 1;
                                        z++;
                                    }
                                }
                                
                            }
                            if (((j + 1) <= (columns - 1))) {
                                if (gameCanvas.board.cells[i][j].visible) {
                                    if ((gameCanvas.board.cells[i][j + 1].frame != 7)) {
                                        visit[i][j + 1] = 1;
                                        z++;
                                    }
                                }
                                
                            }
                        }
                            
                            catch(Exception ex)
                            {
                            
                             
                            } 
                    }
                        

                    }
               
                   
                    
                }
            }
            // Stop once a pass marks no more cells than the previous one
            if (z > 0 && z > reachCount)
            {
                reaching = true;
            }
            else if (reachCount == z)
            {
                // As in fillGroup, a pass that adds no mark leaves visit unchanged and repeats its
                // count, so the loop ends at most one pass after the reach stops growing.
                reaching = false;
            }
            reachCount = z;
           

        }
        
        
        // Drop every ball that was not reached
        for (int p = 0; p < rows; p++)
        {
            for (int q = 0; q < columns; q++)
            {
                // Every visible cell left unmarked is dropped: it gets a Projectile with its
                // current frame and a FloatingSprite with 4, where cleared groups use 5, then is
                // emptied to 7 and scored like a cleared ball. Invisible unmarked cells are left
                // alone.
                if (visit[p][q] != 1)
                { if(gameCanvas.board.cells[p][q].visible){
                    // As in fillGroup, the Projectile must read frame before it becomes 7, and the
                    // score line needs the new FloatingSprite.
                    gameCanvas.bubbles[p][q] = new Projectile(gameCanvas.board.cells[p][q].x,gameCanvas.board.cells[p][q].y,gameCanvas.board.cells[p][q].frame);
                        gameCanvas.bubbleViews[p][q] = new  FloatingSprite(gameCanvas,  gameCanvas.board.cells[p][q].x,gameCanvas.board.cells[p][q].y,4);
                
                    gameCanvas.board.cells[p][q].visible = false;
                    gameCanvas.board.cells[p][q].frame = 7;   
                    gameCanvas.board.cells[p][q].spriteIndex = 7;
                    gameCanvas.board.cells[p][q].sprite = new Sprite(GameImages.ballImages[7], gameCanvas.bubbleWidth, gameCanvas.bubbleHeight);
                    // Same scoring as a cleared ball; dropping is not set on this path.
                    gameCanvas.pendingScore  = gameCanvas.pendingScore+(gameCanvas.bubbleViews[p][q].frame+1);
                }
                }
            }
        }
    
    }
    
}
