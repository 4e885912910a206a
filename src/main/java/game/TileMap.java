/*
 * Derives three byte layers per cell from a TileMap2 grid in which tiles below 64 are open and
 * those of 64 or above are solid. The constructor fills layer 2 with a tile group, layer 0 with
 * edge tiles for open cells and layer 1 with overlays for solid cells. It then scatters seeded
 * decoration variants, and finally marks the source cells above solid tiles with 88; that step
 * changes the source, so it comes after the builders that read it. placeBridges is public and is
 * not called by the constructor. MapRegion keeps the low four bits of layer 2 and writes the high
 * ones.
 */
package game;

import unnamed.HG;

public final class TileMap {
   private TileMap2 source;
   private byte height;
   private byte width;
   public byte[][][] cells;

   public TileMap(TileMap2 source) {
      this.width = source.width;
      this.height = source.height;
      this.source = source;
      this.cells = new byte[3][this.width][this.height];
      this.buildTiles();
      this.buildEdges();
      this.buildOverlays();
      this.scatterDecor();
      this.markSpawnRows();
   }

   /**
    * Out-of-grid coordinates read -1, so neighbour tests need no bounds checks.
    */
   private byte valueAt(int x, int y, int layer) {
      byte value = -1;
      if (x >= 0 && y >= 0 && x < this.width && y < this.height) {
         value = this.cells[layer][x][y];
      }

      return value;
   }

   public final byte getLayer0(int x, int y) {
      return this.valueAt(x, y, 0);
   }

   public final byte getLayer1(int x, int y) {
      return this.valueAt(x, y, 1);
   }

   public final byte getLayer2(int x, int y) {
      return this.valueAt(x, y, 2);
   }

   /**
    * There is no bounds check, so callers must pass in-grid coordinates.
    */
   private void setCell(int x, int y, int layer, int value) {
      this.cells[layer][x][y] = (byte)value;
   }

   private void setLayer1(int x, int y, int value) {
      this.setCell(x, y, 1, value);
   }

   private void setLayer2(int x, int y, int value) {
      // Folds the group into 0..1 below 4 and into 4..6 from 4 up, keeping 15 as is. Example: 9
      // becomes (9 - 4) % 3 + 4 = 6, and 3 becomes 1.
      int base = 0;
      if (value != 15) {
         if (value >= 4) {
            base = 4;
            value -= base;
            value %= 3;
         } else {
            base = 0;
            value %= 2;
         }
      }

      this.setCell(x, y, 2, value + base);
   }

   public final void setLayer0(int x, int y, int value) {
      this.setCell(x, y, 0, value);
   }

   private void buildTiles() {
      for(int y = 0; y < this.height; ++y) {
         for(int x = 0; x < this.width; ++x) {
            byte layer2 = 0;
            byte tile = 0;
            // Open cells take the group tile / 8; for example, tile 50 gives 6.
            if ((tile = this.source.tileAt(x, y)) < 64) {
               layer2 = (byte)(tile / 8);
               this.setLayer2(x, y, layer2);
            }

            if (tile >= 64) {
               // A solid cell copies the group of the open cell below it. It takes 0 when that
               // cell is solid too, and 15 on the bottom row.
               if (y < this.height - 1) {
                  if ((tile = this.source.tileAt(x, y + 1)) < 64) {
                     layer2 = (byte)(tile / 8);
                  }

                  this.setLayer2(x, y, layer2);
               } else {
                  this.setLayer2(x, y, 15);
               }
            }
         }
      }

   }

   // Picks the layer 0 tile of each open cell from the solid neighbours around it;
   // later rules override earlier ones.
   private void buildEdges() {
      for(int y = 0; y < this.height; ++y) {
         for(int x = 0; x < this.width; ++x) {
            // Example: an open cell with walls at all three cells above and no later rule matching
            // gets 8. Solid cells get 1 here, and buildOverlays then clears it.
            int tile = 1;
            if (this.source.tileAt(x, y) < 64) {
               if (this.source.edgeCost(x - 1, y - 1) == 2 && this.source.edgeCost(x, y - 1) == 2 && this.source.edgeCost(x + 1, y - 1) == 2) {
                  tile = 8;
               }

               if (this.source.edgeCost(x - 1, y - 1) == 2 && this.source.edgeCost(x, y - 1) == 2 && this.source.edgeCost(x + 1, y - 1) < 2) {
                  tile = 9;
               }

               if (this.source.edgeCost(x - 1, y - 1) == 2 && this.source.edgeCost(x, y - 1) < 2) {
                  tile = 10;
               }

               if (this.source.edgeCost(x - 1, y) == 2 && this.source.edgeCost(x - 1, y) == 2) {
                  tile = 11;
               }

               if (this.source.edgeCost(x + 1, y - 1) == 2 && this.source.edgeCost(x, y - 1) < 2) {
                  tile = 12;
               }

               if (this.source.edgeCost(x - 1, y - 1) < 2 && this.source.edgeCost(x, y - 1) == 2 && this.source.edgeCost(x + 1, y - 1) == 2) {
                  tile = 13;
               }

               if (this.source.edgeCost(x + 1, y) == 2 && this.source.edgeCost(x + 1, y) == 2) {
                  tile = 14;
               }

               if (this.source.edgeCost(x - 1, y - 1) < 2 && this.source.edgeCost(x, y - 1) == 2 && this.source.edgeCost(x + 1, y - 1) < 2) {
                  tile = 15;
               }

               if (this.source.edgeCost(x - 1, y) == 2 && this.source.edgeCost(x, y - 1) == 2) {
                  tile = 16;
               }

               if (this.source.edgeCost(x + 1, y) == 2 && this.source.edgeCost(x, y - 1) == 2) {
                  tile = 17;
               }

               if (this.source.edgeCost(x, y + 1) < 2 && this.source.edgeCost(x + 1, y + 1) == 2 && this.source.edgeCost(x + 1, y) < 2) {
                  tile = 18;
               }

               if (this.source.edgeCost(x, y + 1) < 2 && this.source.edgeCost(x - 1, y + 1) == 2 && this.source.edgeCost(x - 1, y) < 2) {
                  tile = 19;
               }
            } else {
               tile = 1;
            }

            this.cells[0][x][y] = (byte)tile;
         }
      }

   }

   // Picks the layer 1 tile of each solid cell from its neighbours and clears
   // layer 0 wherever an overlay is set.
   private void buildOverlays() {
      int y;
      for(y = 0; y < this.height; ++y) {
         for(int x = 0; x < this.width; ++x) {
            // Every solid cell ends with a tile between 1 and 21, so its layer 0 is always cleared
            // to -1, while open cells keep layer 1 at 0.
            int tile = 0;
            if (this.source.tileAt(x, y) >= 64) {
               tile = 16;
               // With the whole row below open, tiles 1 to 4 follow from which side neighbours are
               // walls.
               if (this.source.edgeCost(x - 1, y + 1) < 2 && this.source.edgeCost(x, y + 1) < 2 && this.source.edgeCost(x + 1, y + 1) < 2) {
                  if (this.source.edgeCost(x - 1, y) == 2 && this.source.edgeCost(x + 1, y) == 2) {
                     tile = 1;
                  }

                  if (this.source.edgeCost(x - 1, y) == 2 && this.source.edgeCost(x + 1, y) < 2) {
                     tile = 2;
                  }

                  if (this.source.edgeCost(x - 1, y) < 2 && this.source.edgeCost(x + 1, y) == 2) {
                     tile = 3;
                  }

                  if (this.source.edgeCost(x - 1, y) < 2 && this.source.edgeCost(x + 1, y) < 2) {
                     tile = 4;
                  }
               }

               if (this.source.edgeCost(x - 1, y + 1) == 2 && this.source.edgeCost(x, y + 1) < 2 && this.source.edgeCost(x + 1, y + 1) < 2 && this.source.edgeCost(x - 1, y) == 2) {
                  tile = 5;
               }

               if (this.source.edgeCost(x + 1, y + 1) == 2 && this.source.edgeCost(x, y + 1) < 2 && this.source.edgeCost(x - 1, y + 1) < 2 && this.source.edgeCost(x + 1, y) == 2) {
                  tile = 6;
               }

               if (this.source.edgeCost(x, y) == 2 && this.source.edgeCost(x - 1, y) == 2 && this.source.edgeCost(x + 1, y) == 2 && this.source.edgeCost(x, y + 1) < 2 && this.source.edgeCost(x, y - 1) == 2) {
                  tile = 17;
               }

               // Tiles 18 to 21 apply only if no earlier rule changed 16 and the cell above is
               // open.
               if (tile == 16 && this.source.edgeCost(x, y - 1) < 2) {
                  if (this.source.edgeCost(x - 1, y) == 2 && this.source.edgeCost(x + 1, y) == 2) {
                     tile = 21;
                  }

                  if (this.source.edgeCost(x - 1, y) < 2 && this.source.edgeCost(x + 1, y) == 2) {
                     tile = 18;
                  }

                  if (this.source.edgeCost(x - 1, y) == 2 && this.source.edgeCost(x + 1, y) < 2) {
                     tile = 19;
                  }

                  if (this.source.edgeCost(x - 1, y) < 2 && this.source.edgeCost(x + 1, y) < 2) {
                     tile = 20;
                  }
               }
            }

            this.setCell(x, y, 1, tile);
            if (tile > 0) {
               this.setCell(x, y, 0, -1);
            }
         }
      }

   }

   // Lays bridge tiles over every horizontal run of tile 72.
   public final void placeBridges() {
      int start = 0;

      for(int y = 0; y < this.height; ++y) {
         // Because run resets here for each row, a run reaching the row's right edge gets no
         // bridge.
         int run = 0;

         for(int x = 0; x < this.width; ++x) {
            // The first 72 of a run increments run twice, so run ends at the run's length plus
            // one.
            if (this.source.tiles[x][y] == 72 && run == 0) {
               start = x;
               ++run;
            }

            if (this.source.tiles[x][y] == 72 && run > 0) {
               ++run;
            }

            if (this.source.tiles[x][y] != 72 && run > 0) {
               // Example: 72s at x = 5..7 give length 5 and left 4, so end pieces 24 and 26 go at
               // x = 4 and x = 8, with 25 between them.
               int length = run + 1;
               int row = y;
               // Cells at start - 1, row - 1 and row + 1 are written without bounds checks, so the
               // run must start after column 0 and its row must have rows above and below.
               int left = start - 1;
               this.setLayer1(left, row, 24);
               this.setLayer0(left, row + 1, 33);

               int i;
               for(i = 1; i < length - 1; ++i) {
                  this.setLayer1(left + i, row, 25);
                  this.setLayer0(left + i, row + 1, 1);
                  this.setLayer0(left + i, row, 1);
                  this.setLayer0(left + i, row, 32);
                  // Replaces the 88 that markSpawnRows writes above solid tiles such as 72.
                  this.source.tiles[left + i][row - 1] = 0;
               }

               this.setLayer1(left + i, row, 26);
               this.setLayer0(left + i, row + 1, 34);
               run = 0;
            }
         }
      }

   }

   // Scatters random decoration variants, seeded per map so the layout repeats.
   private void scatterDecor() {
      // The seed depends only on the map index, and the draws below must keep their order for a
      // map to repeat its layout.
      Gfx.setSeed(HG.mapIndex * 1337);

      for(int y = 0; y < this.height; ++y) {
         int previous = -1;

         for(int x = 0; x < this.width; ++x) {
            byte tile = this.valueAt(x, y, 0);
            int variant = Gfx.random(12);
            int above;
            // Rows run top-down, so the overlay above is already final. An open tile 8 under
            // overlay 8..11 reuses that offset; overlay 10 gives variant 2 and tile 22.
            if (y > 0 && tile == 8 && (above = this.valueAt(x, y - 1, 1) - 8) >= 0 && above < 4) {
               variant = above;
            }

            // Only variants under 4 change a cell: tile 1 becomes 2..5 and tile 8 becomes 20..23.
            if (variant < 4) {
               if (tile == 1) {
                  this.setCell(x, y, 0, (byte)(variant + 2));
               }

               if (tile == 8) {
                  this.setCell(x, y, 0, (byte)(variant + 20));
               }
            }

            int overlay;
            // Draws until the value differs from the previous cell's, so neighbouring cells in a
            // row never share an overlay draw; previous starts at -1 on each row.
            for(overlay = previous; overlay == previous; overlay = Gfx.random(5)) {
            }

            // Overlays under 4 replace plain overlay 1 with 8..11.
            if (overlay < 4 && this.cells[1][x][y] == 1) {
               this.setCell(x, y, 1, (byte)(overlay + 8));
            }

            previous = overlay;
         }
      }

      Gfx.reseed();
   }

   // Marks the source cell above every solid tile (>= 64) with 88.
   private void markSpawnRows() {
      // Starts at row 1 because row 0 has no cell above it.
      for(int y = 1; y < this.height; ++y) {
         for(int x = 0; x < this.width; ++x) {
            if (this.source.tileAt(x, y) >= 64) {
               this.source.tiles[x][y - 1] = 88;
            }
         }
      }

   }

}
