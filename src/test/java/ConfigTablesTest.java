/*
 * Checks the game's static data against itself and the source tree. One test scans the source
 * files for string ids and requires each to be a key in the resource string table. The other walks
 * the Config and GameData tables and checks that their lengths, indices and totals agree. Both
 * read shared static state and files only, so neither depends on the other.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

/** Rules of the data tables: every string id the sources name exists, and the tables agree. */
public class ConfigTablesTest {
   @Test
   public void everyStringIdTheSourcesUseIsInTheTable() throws Exception {
      String table = new String(Files.readAllBytes(new File("src/main/resources/res/strings.txt").toPath()), "UTF-8");
      // Matches either a nine-digit decimal starting 5703 (group 1) or an 0x literal starting 21FF
      // (group 2, digits only).
      Pattern id = Pattern.compile("\\b(5703\\d{5})\\b|0x(21FF[0-9A-F]{4})");
      // Only files directly inside src/main/java are scanned, not subdirectories.
      for (File f : new File("src/main/java").listFiles()) {
         Matcher m = id.matcher(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
         while (m.find()) {
            // Decimal ids are turned into eight uppercase hex digits, as %08X turns 255 into
            // 000000FF, so both forms compare with the table's hex keys.
            String hex = m.group(1) != null ? String.format("%08X", Integer.parseInt(m.group(1))) : m.group(2);
            // A key counts only at the start of a line, right before "=".
            assertTrue(f.getName() + " uses " + hex, table.contains("\n" + hex + "="));
         }
      }
   }

   /**
    * Requires animation anim to have at least count sequences. Each of the first count sequences
    * must have a positive total time, and every frame index must be below that animation's box
    * count.
    */
   private static void seqs(int anim, int count) {
      assertTrue("anim " + anim, GameData.spriteSeqTimes[anim].length >= count);
      for (int s = 0; s < count; s++) {
         int total = 0;
         for (int i = 0; i < GameData.spriteSeqTimes[anim][s].length; i++) {
            total += GameData.spriteSeqTimes[anim][s][i];
            assertTrue(GameData.spriteSeqFrames[anim][s][i] < GameData.spriteBoxCounts[anim].length);
         }
         assertTrue("anim " + anim + " seq " + s, total > 0);
      }
   }

   @Test
   public void tableDimensionsAgree() {
      int civs = Config.stats.length, types = Config.typeIds.length, tids = 0;
      // The number of type id slots is the largest id plus one, so typeIds {0,3,1} gives 4.
      for (int t : Config.typeIds) tids = Math.max(tids, t + 1);
      Object[] perCiv = {Config.hpBonus, Config.attackBonus, Config.counterBonus, Config.unitAnims,
         Config.nameKeys, Config.extraYield, Config.attackSounds};
      for (Object t : perCiv) assertEquals(civs, ((Object[]) t).length);
      for (int c = 0; c < civs; c++) {
         assertTrue(Config.stats[c].length >= 13);
         assertEquals(types, Config.unitAnims[c].length);
         assertEquals(types, Config.nameKeys[c].length);
         assertEquals(types, Config.counterBonus[c].length);
         assertEquals(types, Config.attackSounds[c].length);
         assertEquals(tids, Config.hpBonus[c].length);
         assertEquals(tids, Config.attackBonus[c].length);
         for (int u = 0; u < types; u++) {
            // Rows indexed by the defender's type id need at least four entries, even when fewer
            // type ids exist.
            assertTrue(Config.counterBonus[c][u].length >= Math.max(tids, 4));
            // Columns 8 and 9 of each unit's stats must match civ 0 across all civs.
            assertEquals(Config.stats[0][u][8], Config.stats[c][u][8]);
            assertEquals(Config.stats[0][u][9], Config.stats[c][u][9]);
            assertTrue(Config.stats[c][u][2] > 0);
            // Each civ's unit animation needs four sequences.
            seqs(Config.unitAnims[c][u], 4);
         }
      }
      assertEquals(types, Config.prices.length);
      int[][][][] frames = {Config.idleFrames, Config.walkFrames, Config.attackFrames};
      for (int[][][] f : frames) assertEquals(tids, f.length);
      for (int[] p : Config.teamCivChoices) for (int civ : p) assertTrue(civ < civs);
      assertTrue(Config.spawnChances.length <= types - 1);
      // The spawn, building and flag tables each hold two rows, one per l. In each row the spawn
      // chances add up to at most 100.
      for (int l = 0; l < 2; l++) {
         int sum = 0;
         for (int[] r : Config.spawnChances) sum += r[l];
         assertTrue(sum <= 100);
         assertEquals(12, Config.buildingSprites[l].length);
         assertEquals(12, Config.flagOffsets[l].length);
         assertEquals(11, Config.buildingStats[l].length);
         assertEquals(11, Config.buildingNameIds[l].length);
         for (int b = 0; b < 12; b++) {
            // Each building sprite entry holds an animation index and its sequence count. Twelve
            // sprites exist, but only the first eleven have stats and names.
            seqs(Config.buildingSprites[l][b][0], Config.buildingSprites[l][b][1]);
            if (b < 11) assertTrue(Config.buildingStats[l][b][0] > 0);
         }
      }
      assertEquals(12, Config.buildingSizes.length);
      assertEquals(12, Config.buildingHeights.length);
      assertEquals(Config.orderInfo.length, Config.orderCosts.length);
      for (int o = 0; o < Config.orderInfo.length; o++) {
         assertTrue(Config.orderInfo[o][4] < types && Config.orderInfo[o][5] > 0);
         // Orders of kind 2 need entries in both upgrade lookup tables, found by order index and
         // by building type.
         if (Config.orderInfo[o][1] == 2) {
            assertTrue(IsoView.lookupSecond(Config.upgradeOrderIds, o) >= 0);
            assertTrue(IsoView.lookupSecond(Config.upgradeBuildingTypes, Config.orderInfo[o][0]) >= 0);
         }
      }
      int[][][] levels = {Config.modeZeroTables, Config.defaultTables, Config.modeThreeTables};
      for (int[][] rows : levels) for (int[] row : rows) {
         // The first value of every level table row names a resource file /res/<8 hex digits>.txt.
         assertNotNull(GameData.class.getResource(String.format("/res/%08X.txt", row[0])));
      }
      assertTrue(Config.modeZeroTables.length >= Config.levelDefs.length);
      assertTrue(Config.altNameKeys.length >= Config.levelDefs.length);
      for (int[] d : Config.levelDefs) assertTrue(d[3] < Config.levelPositions.length);
      assertTrue(Config.defaultTables.length >= Config.customMaps.length);
      assertTrue(Config.modeThreeTables.length >= Config.optionEntries.length);
      assertEquals(12, Config.typeLimits.length);
      assertEquals(12, Config.tileHeights.length);
      // These fixed animations must provide 1, 2, 3 and 12 sequences respectively.
      seqs(19, 1);
      seqs(21, 2);
      seqs(26, 3);
      seqs(30, 12);
   }
}
