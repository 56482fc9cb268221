import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class ImageBank {
   
   // Private members
   private int ascent; // Baseline of the font
   private int height; // Height of the text 
   private int spacing; // Default spacing between characters   
   private GameEngine sheet; // Image object for our bitmap font
   private int glyphCount; // Total number of characters (main + extended)
   private int[] charCodes; // Sorted character codes
   private int[] charIndex; // Negative for extended characters, otherwise 1-based index to non-extended

   private short[] offsetX; // Character x offsets
   private short[] offsetY; // Character y offsets
   private byte[] advanceX; // Character widths
   private byte[] glyphHeight; // Character heights
   private byte[] bearingX; // Character left bearing
   private byte[] bearingY; // Character top bearing
   private byte[] advances; // Character advances
   private byte[] extraX; // Extended character data (read, not used for drawing)
   private byte[] extraAdvance; // Extended character advance

   static {
      // Accented letters table; the result is discarded
      "\u010d\u010c\u017e\u017d\u016f\u016e\u0159\u0158\u00e9\u00c9\u00e0\u00c0\u00f3\u00d3\u00e7\u00c7\u00e3\u00c3\u00e1\u00c1\u00fa\u00da\u00ed\u00cd\u00f1\u00d1\u00e2\u00c2\u00ea\u00ca\u00ee\u00ce\u00f4\u00d4\u00fb\u00db\u00f6\u00d6\u00e8\u00c8\u00f2\u00d2\u00fc\u00dc\u00e4\u00c4\u00f5\u00d5\u00f9\u00d9\u00ec\u00cc"
            .toCharArray();
   }

   // Loads and initializes an ImageBank object
   public ImageBank(long res) {
      load((int) (res >>> 32), (int) res);
   }

   // Loads font resources and sets up internal data structures
   private void load(int sheetID, int fntID) {
      try {
         // Read the data from the image resource
         sheet = new GameEngine(GameEngine.getResourceBytes(sheetID));
         DataInputStream dos = new DataInputStream(GameEngine.openResource(fntID));
         // Skip the first 4 bytes
         dos.readUnsignedByte();
         dos.readUnsignedByte();
         dos.readUnsignedByte();
         dos.readUnsignedByte();
         ascent = dos.readUnsignedByte();
         height = dos.readUnsignedByte();
         spacing = dos.readByte();
         dos.readByte();

         // Read number of common and extended characters
         int commonCount = dos.readUnsignedShort();
         int extraCount = dos.readUnsignedShort();
         // Initialize arrays for characters (common and extended)
         glyphCount = commonCount + extraCount;
         charCodes = new int[glyphCount];
         charIndex = new int[glyphCount];
         offsetX = new short[commonCount];
         offsetY = new short[commonCount];
         advanceX = new byte[commonCount];
         glyphHeight = new byte[commonCount];
         bearingX = new byte[commonCount];
         bearingY = new byte[commonCount];
         advances = new byte[commonCount];
         extraX = new byte[extraCount];
         extraAdvance = new byte[extraCount];
         // Read in common glyph mapping
         char[] defaultGlyphs = dos.readUTF().toCharArray();
         for (int i = 0; i < commonCount; i++) {
            offsetX[i] = dos.readShort();
            offsetY[i] = dos.readShort();
            advanceX[i] = dos.readByte();
            glyphHeight[i] = dos.readByte();
            bearingX[i] = dos.readByte();
            bearingY[i] = dos.readByte();
            advances[i] = dos.readByte();
            dos.readByte(); // Ignored
         }

         // Read in extended glyph mapping
         char[] extendedGlyphs = dos.readUTF().toCharArray();
         for (int i = 0; i < extraCount; i++) {
            extraX[i] = dos.readByte();
            extraAdvance[i] = dos.readByte();
         }

         // Find unified index into arrays (common and extended interleaved)
         dos.close();
         int ci = 0, ei = 0, gi = 0;
         while (gi < glyphCount) {
            if (ei != extraCount && (ci >= commonCount || defaultGlyphs[ci] >= extendedGlyphs[ei])) {
               // Extended character code
               charIndex[gi] = -ei - 1;
               charCodes[gi++] = extendedGlyphs[ei++];
            } else {
               // Non-extended character code (default)
               charIndex[gi] = ci + 1;
               charCodes[gi++] = defaultGlyphs[ci++];
            }
         }
      } catch (Exception e) {
         // A font that fails to load stays incomplete
      }
   }

   // Locate index of a character in the character index
   private int lookupIndex(char ch) {
      int index;
      if ((index = GameEngine.binarySearchIndex(charCodes, ch, -1, glyphCount - 1)) >= 0) {
         return charIndex[index];
      }
      return 0;
   }

   // Return the height of the text
   public final int getHeight() {
      return height;
   }

   // Calculate the width of a character
   public final int charWidth(char ch) {
      if (ch == 1) return 0;
      if (ch == 2) return 1;
      int width = 0, gi;
      if ((gi = lookupIndex(ch)) > 0) {
         width = advances[gi - 1] + spacing;
      } else if (gi < 0) {
         width = extraAdvance[-1 - gi];
      }
      return width;
   }

   // Calculate the width of a string
   public final int stringWidth(String str) {
      int len = str.length();
      int width = 0;
      if (str != null) {
         for (int i = 0; i < len; ++i) {
            width += charWidth(str.charAt(i));
         }
      }
      return width;
   }

   // Calculate the total width of a list of characters
   private int rangeWidth(char[] result, int start, int total) {
      int width = 0;
      for (int i = start, length = start + total; i < length; ++i) {
         width += charWidth(result[i]);
      }
      return width;
   }

   public final int textWidth(char[] result) {
      return rangeWidth(result, 0, result.length);
   }

   // Draws span on canvas object
   public final void drawString(Graphics g, String span) {
      drawClipped(g, span.toCharArray(), 0, span.length(), 5, 14, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), 20);
   }
 
   // Draws a string to the (x,y) position specified to the canvas object
   public final void drawStringAt(Graphics g, String span, int x, int y, int alignment) {
      drawClipped(g, span.toCharArray(), 0, span.length(), x, y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), alignment);
   }

   // Draws a list of characters at a specific (x,y) position on the canvas object
   public final void drawChars(Graphics src, char[] chars, int destX, int destY) {
      drawClipped(src, chars, 0, chars.length, destX, destY, src.getClipX(), src.getClipY(), src.getClipWidth(), src.getClipHeight(), 20);
   }

   public final void drawBuffer(Graphics src, StringBuffer buf, int destX, int destY) {
      char[] chars = new char[buf.length()];
      buf.getChars(0, buf.length(), chars, 0);
      drawClipped(src, chars, 0, buf.length(), destX, destY, src.getClipX(), src.getClipY(), src.getClipWidth(), src.getClipHeight(), 6);
   }

   // Draws a range of characters aligned at (x, y), clipped to the given rectangle
   public final void drawClipped(Graphics g, char[] text, int start, int length, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, int alignment) {
      // Save the current clipping bounds
      GameEngine.pushClip(g);
      try {
         // Calculate overall width
         int width = rangeWidth(text, start, length);
         // Take alignment into account (horizontal)
         if ((alignment & Graphics.HCENTER) != 0) {
            x -= width >> 1;
         } else if ((alignment & Graphics.RIGHT) != 0) {
            x -= width;
         }
         // Take alignment into account (vertical)
         if ((alignment & Graphics.BOTTOM) != 0) {
            y -= height;
         } else if ((alignment & Graphics.BASELINE) != 0) {
            y -= ascent;
         } else if ((alignment & Graphics.VCENTER) > 0) {
            y -= height >> 1;
         }
         int i, gi;
         // Draw characters
         for (i = start, length += start; i < length; ++i) {
            // Skip ignored characters
            if (text[i] != 1) {

               if (text[i] == 2) {
                  ++x;
                  continue;
               }

               if ((gi = lookupIndex(text[i])) > 0) {
                  --gi;
                  // Common character: draw its glyph from the sheet
                  int currentWidth = advanceX[gi];
                  int currentHeight = glyphHeight[gi];
                  int newWidth;
                  int dx = x + bearingX[gi];
                  int dy = y + bearingY[gi];
                  int ca = Math.max(dx, clipX);
                  int cb = Math.max(dy, clipY);
                  if (clipWidth < 0) {
                     newWidth = dx + currentWidth;
                  } else {
                     newWidth = Math.min(dx + currentWidth, clipX + clipWidth);
                  }
                  int cx = newWidth - ca;
                  int cy;
                  if (clipHeight < 0) {
                     cy = dy + currentHeight;
                  } else {
                     cy = Math.min(dy + currentHeight, clipY + clipHeight);
                  }
                  int cz = cy - cb;
                  // Only draw when the glyph overlaps the clip rectangle
                  if (cx > 0 && cz > 0) {
                     g.setClip(ca, cb, cx, cz);
                     sheet.draw(g, dx - offsetX[gi], y + bearingY[gi] - offsetY[gi]);
                  }
                  x += advances[gi] + spacing;
               } else if (gi < 0) {
                  // Extended characters only advance the position
                  x += extraAdvance[-1 - gi];
               }
            }
         }
      } catch (Exception e1) {
      }
      // Restore previous bounds/clipping
      GameEngine.popClip(g);
   }



   // Splits text into lines no wider than maxChars; returns the text, line starts, line lengths and line widths
   public final char[][] wrapText(String text, int maxChars) {
      int index = 0;
      int spaceWidth = 0;
      int byteWidth = 0;
      int limit = 0;
      int length = text.length();
      StringBuffer script = new StringBuffer(200);
      StringBuffer lengthSB = new StringBuffer(200);
      StringBuffer widthSB = new StringBuffer(200);
      char[] data = text.toCharArray();
      while (index < length) {
         char ch;
         switch (ch = data[index]) {
            case 3:
            case 11:
            case 12:
               // Skipped at the start of a line, otherwise a break position
               if (spaceWidth == 0) {
                  ++index;
                  continue;
               }
            case ' ':
               limit = index;
               break;
            case '\n':
               script.append((char) byteWidth);
               lengthSB.append((char) (index - byteWidth));
               widthSB.append((char) spaceWidth);
               spaceWidth = 0;
               ++index;
               limit = index;
               byteWidth = index;
               continue;
            default:
               break;
         }
         int previousWidth = spaceWidth;
         if ((spaceWidth += charWidth(ch)) >= maxChars) {
            script.append((char) byteWidth);
            if (byteWidth == limit) {
               // No spaces anywhere
               widthSB.append((char) previousWidth);
               lengthSB.append((char) (index - byteWidth));
               limit = index;
               spaceWidth = charWidth(ch);
            } else {
               widthSB.append((char) rangeWidth(data, byteWidth, limit - byteWidth));
               lengthSB.append((char) (limit - byteWidth));
               if (data[limit] == ' ') ++limit;
               spaceWidth = rangeWidth(data, limit, index + 1 - limit);
            }
            byteWidth = limit;
         }
         index++;
      }
      if (length - byteWidth > 0) {
         script.append((char) byteWidth);
         lengthSB.append((char) (length - byteWidth));
         widthSB.append((char) rangeWidth(data, byteWidth, length - byteWidth));
      }

      return new char[][]{data, script.toString().toCharArray(), lengthSB.toString().toCharArray(), widthSB.toString().toCharArray()};
   }
}
