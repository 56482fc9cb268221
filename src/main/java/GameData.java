/*
 * Sprite tables, built once by the static initialiser. There are no image modules: every module id
 * is 147 + k, a plain box of size getModuleSize filled with moduleColors[k]. Anims: 19 the building
 * site marker, 21 the age flags (seq = age), 26 the FacingSprite marker (seqs 0..2), 30 the map
 * objects (seq = TileSprite anim 0..11), 40 + civ * 10 + ut the units (seq 0 idle, 1 walk, 2 attack,
 * 3 dying), 60 + bt the buildings (seq = team style 0 blue, 1 red, 2 green), 72 the shrine.
 */
final class GameData {
   static int[][][] spriteSeqTimes = new int[73][][];
   /** [anim][seq][step] = frame id. */
   static short[][][] spriteSeqFrames = new short[73][][];
   static short[][] spriteBoxCounts = new short[73][];
   static short[][][] spriteBoxes = new short[73][][];
   static int[][][] spriteBoxOffsets = new int[73][][];
   /** [module - 147] = fill colour. */
   static int[] moduleColors;
   /** [module - 147] = (w << 16) | h. */
   private static int[] moduleSizes;
   private static int moduleCount;
   private static short[] frameModules = new short[16];
   private static int[] frameOffsets = new int[16];
   private static int boxCount;

   private static final int[] STYLE_COLORS = {0x3060D0, 0xC03030, 0x30A040};
   private static final int[] ROOF_COLORS = {0xE0C060, 0xA06030, 0x808080, 0x50A050, 0xC08040, 0x604020, 0xB0B0B0,
      0xF0A000, 0x8040C0, 0x303030, 0xE06080, 0xE0B030};
   private static final int WOOD = 0x8B5A2B, DARK = 0x303030, SKIN = 0xF0C090, STEEL = 0xD0D0D0;

   static int getModuleSize(int module) {
      return moduleSizes[module - 147];
   }

   static boolean isSimpleSprite(int module) {
      return module < 147;
   }

   static GameEngine getSprite(int module, boolean load) {
      return null;
   }

   static int getSpriteFlag(int module) {
      return 0;
   }

   /** The frame transform applied after the module's own one. */
   static int combineTransforms(int frameT, int moduleT) {
      int low = moduleT & 3;
      if ((frameT & 4) != 0) {
         low = (low & 1) << 1 | (low >> 1);
      }
      return ((moduleT ^ frameT) & 4) | ((frameT & 3) ^ low);
   }

   /** Adds a box to the frame being built; later boxes are drawn on top. */
   private static void box(int x, int y, int w, int h, int color) {
      int k = 0;
      while (k < moduleCount && (moduleSizes[k] != (w << 16 | h) || moduleColors[k] != color)) {
         ++k;
      }
      if (k == moduleCount) {
         if (k == moduleColors.length) {
            int[] sizes = new int[k * 2];
            int[] colors = new int[k * 2];
            System.arraycopy(moduleSizes, 0, sizes, 0, k);
            System.arraycopy(moduleColors, 0, colors, 0, k);
            moduleSizes = sizes;
            moduleColors = colors;
         }
         moduleSizes[k] = w << 16 | h;
         moduleColors[k] = color;
         ++moduleCount;
      }
      frameModules[boxCount] = (short) (147 + k);
      frameOffsets[boxCount++] = x << 16 | (y & 0xFFFF);
   }

   /** Stores the boxes added since the last call as frame f of the anim (box 0 is on top). */
   private static void endFrame(int anim, int f, int frames) {
      if (spriteBoxes[anim] == null) {
         spriteBoxCounts[anim] = new short[frames];
         spriteBoxes[anim] = new short[frames][];
         spriteBoxOffsets[anim] = new int[frames][];
      }
      spriteBoxCounts[anim][f] = (short) boxCount;
      spriteBoxes[anim][f] = new short[boxCount];
      spriteBoxOffsets[anim][f] = new int[boxCount];
      for (int b = 0; b < boxCount; ++b) {
         spriteBoxes[anim][f][b] = frameModules[boxCount - 1 - b];
         spriteBoxOffsets[anim][f][b] = frameOffsets[boxCount - 1 - b];
      }
      boxCount = 0;
   }

   /** Sequences of an anim: frame ids per sequence, each frame shown for its time in ms. */
   private static void sequences(int anim, short[][] frames, int[][] times) {
      spriteSeqFrames[anim] = frames;
      spriteSeqTimes[anim] = times;
   }

   /** One frame per sequence, each 1000 ms. */
   private static void stills(int anim, int count) {
      short[][] frames = new short[count][];
      int[][] times = new int[count][];
      for (int s = 0; s < count; ++s) {
         frames[s] = new short[]{(short) s};
         times[s] = new int[]{1000};
      }
      sequences(anim, frames, times);
   }

   /** A standing figure (pose 0 stand, 1 step, 2 strike) of unit type ut, feet on the paint point. */
   private static void figure(int ut, int civ, int pose, int color) {
      boolean mounted = ut == 4 || ut == 5;
      int top = mounted ? -8 : 0;
      if (mounted) {
         box(-8, -10, 16, 6, 0x7A4A20);
         box(6, -14, 4, 5, 0x7A4A20);
         box(pose == 1 ? -8 : -7, -4, 2, 4, 0x5A3410);
         box(pose == 1 ? 5 : 4, -4, 2, 4, 0x5A3410);
      } else if (pose == 1) {
         box(-4, -4, 2, 4, DARK);
         box(2, -4, 2, 4, DARK);
      } else {
         box(-3, -4, 6, 4, DARK);
      }
      if (ut == 8) {
         box(-6, -13, 12, 9, 0xE0B030);
         box(-5, -14, 10, 10, color);
      } else {
         box(-4, top - 12, 8, 8, color);
      }
      box(-2, top - 16, 4, 4, SKIN);
      switch (ut) {
      case 0:
         box(-3, -17, 6, 2, 0xD8C070);
         box(4, pose == 2 ? -14 : -10, pose == 2 ? 2 : 3, pose == 2 ? 6 : 4, WOOD);
         break;
      case 1:
      case 4:
         if (pose == 2) {
            box(0, top - 11, 14, 1, STEEL);
         } else {
            box(5, top - 22, 1, 20, STEEL);
         }
         break;
      case 2:
      case 8:
         box(-7, -12, 3, 7, 0x806020);
         box(pose == 2 ? 4 : 5, pose == 2 ? -10 : -15, pose == 2 ? 8 : 2, pose == 2 ? 2 : 7, STEEL);
         if (ut == 8) {
            box(-3, -19, 6, 2, 0xE0B030);
         }
         break;
      case 3:
      case 5:
         box(5, top - 16, 2, 12, WOOD);
         if (pose == 2) {
            box(7, top - 11, 8, 1, 0xFFFFFF);
         }
         break;
      case 6:
         box(-3, -18, 6, 2, civ == 0 ? 0xE0B030 : DARK);
         if (civ == 0) {
            box(pose == 2 ? 6 : 4, -11, 7, 3, 0x604020);
         } else {
            box(pose == 2 ? 4 : 5, pose == 2 ? -10 : -16, pose == 2 ? 10 : 1, pose == 2 ? 1 : 10, 0xF0F0F0);
         }
         break;
      default:
         break;
      }
   }

   private static void unit(int anim, int civ, int ut) {
      int color = STYLE_COLORS[civ];
      for (int pose = 0; pose < 3; ++pose) {
         if (ut == 7) {
            box(-10, -8, 20, 6, WOOD);
            box(-9, -3, 4, 3, DARK);
            box(5, -3, 4, 3, DARK);
            box(-10, -14, 4, 4, color);
            if (pose == 2) {
               box(-10, -12, 12, 2, 0xA07040);
            } else {
               box(-2, -18, 2, 10, 0xA07040);
            }
         } else {
            figure(ut, civ, pose, color);
         }
         endFrame(anim, pose, 5);
      }
      box(-7, -4, 14, 4, color);
      box(7, -4, 3, 3, SKIN);
      endFrame(anim, 3, 5);
      box(-7, -3, 14, 3, 0x505050);
      endFrame(anim, 4, 5);
      sequences(anim, new short[][]{{0}, {0, 1}, {2, 0}, {3, 4}},
         new int[][]{{1000}, {150, 150}, {150, 150}, {250, 500}});
   }

   /** Walls in the style colour, a roof and an emblem in the type colour up to the flag point, a door. */
   private static void building(int anim, int bt, int styles) {
      int size = Config.buildingSizes[bt];
      int bottom = size * 18;
      int roof = Config.flagOffsets[0][bt][1];
      int w = size == 1 ? 16 : size * 30;
      for (int s = 0; s < styles; ++s) {
         box(-w / 2 - 2, bottom - 2, w + 4, 4, 0x404040);
         box(-w / 2, roof + 6, w, bottom - roof - 6, styles == 1 ? 0xF0F0F0 : STYLE_COLORS[s]);
         box(-w / 2 - 2, roof, w + 4, 6, ROOF_COLORS[bt]);
         box(-3, bottom - 8, 6, 8, 0x402010);
         box(-4, roof + 10, 8, 6, ROOF_COLORS[bt]);
         endFrame(anim, s, styles);
      }
      stills(anim, styles);
   }

   /** Map objects, drawn from the top corner of their cell (its centre is at 0, 12). */
   private static final int[][] OBJECTS = {
      {-8, 6, 16, 8, 0x808080, -5, 3, 10, 4, 0x9A9A9A},
      {-9, 2, 18, 12, 0x2E7D32, -5, 5, 3, 3, 0xD02030, 2, 7, 3, 3, 0xD02030, -2, 10, 3, 3, 0xD02030},
      {-7, 6, 14, 8, 0x2E7D32, -2, 8, 3, 3, 0xD02030},
      {-8, 12, 2, 4, WOOD, -12, -6, 10, 18, 0x1B5E20, 6, 10, 2, 6, WOOD, 2, -10, 10, 20, 0x1B5E20},
      {-1, 8, 2, 6, WOOD, -6, -8, 12, 16, 0x388E3C},
      {-10, 4, 20, 12, 0x7A6A50, -6, 6, 4, 3, 0xFFD700, 1, 9, 4, 3, 0xFFD700, -2, 12, 3, 2, 0xFFD700},
      {-10, 6, 20, 12, 0x3878D8, -14, 8, 28, 8, 0x3070D0},
      {-16, 8, 32, 8, 0x90C050, -14, 10, 28, 1, 0x6A9A30, -14, 13, 28, 1, 0x6A9A30},
      {-10, -8, 2, 22, 0x7CB342, -5, -12, 2, 26, 0x7CB342, 0, -6, 2, 20, 0x7CB342, 5, -10, 2, 24, 0x7CB342,
       -12, -10, 20, 4, 0x558B2F},
      {-3, 12, 2, 4, WOOD, -7, -2, 10, 16, 0x1B5E20},
      {-10, 4, 20, 12, 0x7A6A50, -2, 8, 4, 3, 0xFFD700},
      {-5, -4, 2, 18, 0x7CB342, 0, -2, 2, 16, 0x7CB342}};

   private static void boxes(int[] list) {
      for (int i = 0; i < list.length; i += 5) {
         box(list[i], list[i + 1], list[i + 2], list[i + 3], list[i + 4]);
      }
   }

   static {
      moduleColors = new int[64];
      moduleSizes = new int[64];
      // 19: building site marker at a footprint cell
      boxes(new int[]{-10, 6, 20, 2, 0xA07040, -10, 16, 20, 2, 0xA07040, -10, 6, 2, 12, 0xA07040, 8, 6, 2, 12, 0xA07040});
      endFrame(19, 0, 1);
      stills(19, 1);
      // 21: flags on a pole, white for age 0 and gold for age 1, waving
      for (int f = 0; f < 4; ++f) {
         box(0, -12, 1, 12, DARK);
         box(1, f % 2 == 0 ? -12 : -11, f % 2 == 0 ? 7 : 6, 4, f < 2 ? 0xF0F0F0 : 0xFFD040);
         endFrame(21, f, 4);
      }
      sequences(21, new short[][]{{0, 1}, {2, 3}}, new int[][]{{300, 300}, {300, 300}});
      // 26: a marker, then arrows forward and back
      boxes(new int[]{-2, -2, 4, 4, 0xFFE040});
      endFrame(26, 0, 3);
      boxes(new int[]{-4, -1, 8, 2, 0xFFFFFF, 2, -3, 2, 6, 0xFFFFFF});
      endFrame(26, 1, 3);
      boxes(new int[]{-4, -1, 8, 2, 0xFFFFFF, -4, -3, 2, 6, 0xFFFFFF});
      endFrame(26, 2, 3);
      stills(26, 3);
      for (int s = 0; s < OBJECTS.length; ++s) {
         boxes(OBJECTS[s]);
         endFrame(30, s, OBJECTS.length);
      }
      stills(30, OBJECTS.length);
      for (int civ = 0; civ < 2; ++civ) {
         for (int ut = 0; ut < 9; ++ut) {
            unit(40 + civ * 10 + ut, civ, ut);
         }
      }
      for (int bt = 0; bt < 11; ++bt) {
         building(60 + bt, bt, 3);
      }
      building(72, 11, 1);
   }
}
