/*
 * Tests the rules under the user-facing jobs. TeleportService.isSafe is called directly on blocks
 * placed by hand, and the store and pending teleports are changed directly to reach cases a user
 * cannot easily set up. Others cover how the cooldown is rounded and when it starts, when a
 * pending teleport is dropped, how a bad or invalid data file is replaced, and the bounds on
 * command arguments.
 */
package khtp;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules, branches and error paths that the jobs rest on. */
class RulesTest extends HostTest {

    /**
     * Places the given feet, head and floor blocks in the first level, taken as the overworld, and
     * asks isSafe about the spot. BlockPos.containing floors each coordinate, so y 64 puts the
     * feet at block 0 64 0.
     */
    private boolean safeWith(double y, Block feet, Block head, Block floor) {
        ServerLevel overworld = server.getAllLevels().get(0);
        BlockPos pos = BlockPos.containing(0.5, y, 0.5);
        overworld.setBlockAndUpdate(pos, feet.defaultBlockState());
        overworld.setBlockAndUpdate(pos.above(), head.defaultBlockState());
        overworld.setBlockAndUpdate(pos.below(), floor.defaultBlockState());
        return TeleportService.isSafe(overworld, new TpLocation("minecraft:overworld", 0.5, y, 0.5, 0.0F, 0.0F));
    }

    @Test
    void safeLanding() throws Exception {
        // A spot passes only with free feet and head blocks over a solid floor. Lava, fire, soul
        // fire or magma anywhere in the three makes it fail.
        assertTrue(safeWith(64, Blocks.AIR, Blocks.AIR, Blocks.STONE));
        assertFalse(safeWith(64, Blocks.STONE, Blocks.AIR, Blocks.STONE));
        assertFalse(safeWith(64, Blocks.AIR, Blocks.STONE, Blocks.STONE));
        assertFalse(safeWith(64, Blocks.AIR, Blocks.AIR, Blocks.AIR));
        assertFalse(safeWith(64, Blocks.LAVA, Blocks.AIR, Blocks.STONE));
        assertFalse(safeWith(64, Blocks.AIR, Blocks.FIRE, Blocks.STONE));
        assertFalse(safeWith(64, Blocks.SOUL_FIRE, Blocks.AIR, Blocks.STONE));
        assertFalse(safeWith(64, Blocks.AIR, Blocks.AIR, Blocks.MAGMA_BLOCK));
        // The height bounds are pinned here: feet at -63 and 317 pass, while -64 and 318 fail.
        assertTrue(safeWith(-63, Blocks.AIR, Blocks.AIR, Blocks.STONE));
        assertFalse(safeWith(-64, Blocks.AIR, Blocks.AIR, Blocks.STONE));
        assertTrue(safeWith(317, Blocks.AIR, Blocks.AIR, Blocks.STONE));
        assertFalse(safeWith(318, Blocks.AIR, Blocks.AIR, Blocks.STONE));
        run("join Ann");
        // The end is not among this server's levels, so TpLocation.level gives null and the
        // dimension is reported unavailable.
        KHTp.store().data(uuid("Ann")).home = new TpLocation("minecraft:the_end", 0.5, 64, 0.5, 0.0F, 0.0F);
        assertEquals(List.of("[Ann] That home location is in an unavailable dimension."), run("Ann: tep home"));
    }

    @Test
    void cooldownIsRoundedUpAndARefusedTeleportStartsNone() throws Exception {
        run("join Ann", "Ann: tep home set", "block 0 64 0 lava");
        // The refused teleport starts no cooldown, so the next one passes even though the default
        // 30 seconds is in force.
        assertEquals(List.of("[Ann] That home location is unsafe, so the teleport was cancelled.", "[Ann] Teleported to home."),
                run("Ann: tep home", "block 0 64 0 air", "Ann: tep home"));
        // 29.1 of 30 seconds have passed, leaving 0.9 seconds, which is shown rounded up as 1.
        KHTp.store().data(uuid("Ann")).lastTeleportMillis = System.currentTimeMillis() - 29_100;
        assertEquals(List.of("[Ann] Teleport cooldown: 1 seconds remaining."), run("Ann: tep home"));
    }

    @Test
    void pendingTeleports() throws Exception {
        // Bob holds a request from Ann and a later invite from Cy, and is then made injured.
        run("join Ann", "join Bob", "join Cy", "console: tep admin cooldown 0", "move Cy 8.5 64 8.5", "Ann: tep req Bob", "Cy: tep inv Bob", "health Bob 1");
        // The injured accept is refused without using up the pending entry. After healing, the
        // accept answers Cy's invite, not Ann's earlier request.
        assertEquals(List.of("[Bob] You cannot teleport while injured.", "[Bob] Teleported to Cy.", "[Cy] Bob accepted your teleport invite."),
                run("Bob: tep accept", "health Bob 20", "Bob: tep accept"));
        // A request timestamped 60 001 ms ago is reported as expired.
        KHTp.pending().put(new PendingTeleports.PendingTeleport(uuid("Ann"), uuid("Bob"), "Ann", "Bob",
                PendingTeleports.PendingTeleport.Type.REQUEST_TO_RECEIVER, System.currentTimeMillis() - 60_001));
        assertEquals(List.of("[Bob] That teleport request or invite has expired."), run("Bob: tep accept"));
        // Leaving drops a pending teleport on the receiver's side too, not only the sender's.
        run("Ann: tep req Bob", "leave Bob", "join Bob");
        assertEquals(List.of("[Bob] You do not have a pending teleport request or invite."), run("Bob: tep accept"));
        run("Ann: tep req Bob");
        // Ann is taken off the player list without the leave event, so her request to Bob stays
        // pending while she is offline.
        server.getPlayerList().remove(server.getPlayerList().getPlayerByName("Ann"));
        // The first accept finds the other player missing and cancels, and the cancelled entry is
        // gone for the second accept.
        assertEquals(List.of("[Bob] The other player is offline. Teleport cancelled.", "[Bob] You do not have a pending teleport request or invite."),
                run("Bob: tep accept", "Bob: tep accept"));
    }

    @Test
    void storeFallsBackToDefaults() throws Exception {
        stop();
        // Unreadable JSON is replaced with defaults on start, and the old text is kept in a
        // "khtp-data.json.broken-" file.
        Files.writeString(dataFile(), "{not json");
        start();
        assertTrue(data().contains("\"teleportCooldownSeconds\": 30"), data());
        try (var kept = Files.newDirectoryStream(world, "khtp-data.json.broken-*")) {
            assertEquals("{not json", Files.readString(kept.iterator().next()));
        }
        stop();
        // A negative cooldown is replaced with the default 30 on load, and a missing towns map
        // becomes an empty one.
        Files.writeString(dataFile(), "{\"teleportCooldownSeconds\": -5}");
        start();
        assertTrue(data().contains("\"teleportCooldownSeconds\": 30") && data().contains("\"towns\": {}"), data());
        // Player data still works on top of the repaired file.
        assertEquals(List.of("[Ann] Town 1 has not been set.", "[Ann] Home set."), run("join Ann", "Ann: tep town", "Ann: tep home set"));
    }

    @Test
    void argumentsAreChecked() throws Exception {
        run("join Ann");
        // Town numbers start at 1, the cooldown at 0, and an unknown player name is refused before
        // the command runs.
        assertEquals(List.of("[Ann] error: Integer must not be less than 1, found 0", "[console] error: Integer must not be less than 0, found -1",
                        "[Ann] error: No player was found"),
                run("Ann: tep town 0", "console: tep admin cooldown -1", "Ann: tep req Zed"));
    }
}
