/*
 * Each test drives the mod end to end through HostTest. Lines such as "join Ann", "Ann: tep home"
 * or "suggest Ann: tep " run in a fresh world, and the printed lines, each tagged with the speaker
 * in brackets, are compared in order with what a user should see. A "where" line prints a player's
 * dimension and position, which is how the tests check where a teleport landed. The data file is
 * read back as text to check what was saved. Some tests call stop() and start() themselves to
 * restart the server on the same world folder.
 */
package khtp;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** One test for each job of the mod, run as a user would through the stand-in server. */
class JobsTest extends HostTest {

    @Test
    void load() throws Exception {
        // LOAD_LOG is captured once per JVM in HostTest's static block, so this checks the
        // start-up message without loading the mod again.
        assertTrue(LOAD_LOG.contains("KHTp teleport utility initialized"), LOAD_LOG);
        // A cooldown of 0 gets its own "disabled" reply, unlike the "set to 5 seconds" reply that
        // a non-zero value gives in the last test.
        assertEquals(List.of("[console] Teleport cooldown disabled."), run("console: tep admin cooldown 0"));
    }

    @Test
    void dataFileIsCreatedSavedAndLoadedAgain() throws Exception {
        // The file already holds the default settings before any action, so it is written when the
        // server starts.
        assertTrue(data().contains("\"allowTeleportWhileInjured\": false") && data().contains("\"teleportCooldownSeconds\": 30"), data());
        // Ann's home, base and town 3 all sit at 5.5 64 5.5. Both settings move away from their
        // defaults, so the reload below can show they were kept.
        run("join Ann", "op Ann", "move Ann 5.5 64 5.5", "Ann: tep home set", "Ann: tep base set", "Ann: tep admin town set 3",
                "Ann: tep admin cooldown 0", "Ann: tep admin whileInjured enable", "leave Ann");
        // With the file deleted, only the save event can bring it back before the next delete; the
        // contents are not read here, but the restart below needs it.
        Files.delete(dataFile());
        run("save");
        // The second delete leaves stop() as the only writer, so the restart can find Ann's places
        // only if the stopping event saves them.
        Files.delete(dataFile());
        stop();
        start();
        // Ann is offline when the suggestion runs, so her name comes from saved data. Health 5 and
        // three teleports in a row pass only because the allow-injured flag and the 0 cooldown
        // were reloaded.
        assertEquals(List.of("[console] suggestions: Ann", "[Ann] Teleported to town 3.", "[Ann] Teleported to home.", "[Ann] Teleported to base."),
                run("suggest console: tep admin tp ", "join Ann", "health Ann 5", "Ann: tep town 3", "Ann: tep home", "Ann: tep base"));
    }

    @Test
    void joinRemembersTheNameAndLeavingDropsPendingTeleports() throws Exception {
        run("join Ann");
        // The key is the lowercased name and the value is the player's UUID.
        assertTrue(data().contains("\"ann\": \"" + uuid("Ann") + "\""), data());
        // Ann's request to Bob is dropped when she leaves and is not restored when she rejoins.
        run("join Bob", "Ann: tep req Bob", "leave Ann", "join Ann");
        assertEquals(List.of("[Bob] You do not have a pending teleport request or invite."), run("Bob: tep accept"));
    }

    @Test
    void towns() throws Exception {
        // Only town 2 is set, so a bare "tep town" falls back to town 1 and reports it unset.
        run("join Op", "op Op", "join Ann", "move Op 7.5 64 -3.5", "Op: tep admin town set 2");
        // Suggestions list only the towns that have been set.
        assertEquals(List.of("[Ann] Town 1 has not been set.", "[Ann] Teleported to town 2.", "[Ann] at minecraft:overworld 7.5 64.0 -3.5", "[Ann] suggestions: 2"),
                run("Ann: tep town", "Ann: tep town 2", "where Ann", "suggest Ann: tep town "));
    }

    @ParameterizedTest
    @ValueSource(strings = {"home", "base"})
    void homeAndBase(String slot) throws Exception {
        // The slot is set at the join spot, 0.5 64 0.5. After the move to 9 64 9, the teleport
        // must bring Ann back there. The "set" reply capitalises the slot name: "home" gives "Home
        // set.".
        run("join Ann");
        assertEquals(List.of("[Ann] You need to set your " + slot + " first with /tep " + slot + " set.",
                        "[Ann] " + Character.toUpperCase(slot.charAt(0)) + slot.substring(1) + " set.",
                        "[Ann] Teleported to " + slot + ".", "[Ann] at minecraft:overworld 0.5 64.0 0.5"),
                run("Ann: tep " + slot, "Ann: tep " + slot + " set", "move Ann 9 64 9", "Ann: tep " + slot, "where Ann"));
    }

    @Test
    void request() throws Exception {
        run("join Ann", "join Bob", "move Bob 3.5 64 3.5");
        // Bob's notice is printed before Ann's confirmation. On decline, Ann is told before Bob,
        // and a request to oneself is refused before any notice goes out.
        assertEquals(List.of("[Ann] You cannot request to teleport to yourself.", "[Bob] Ann wants to teleport to you. Use /tep accept or /tep decline.",
                        "[Ann] Teleport request sent to Bob.", "[Ann] Bob declined your teleport request.", "[Bob] Teleport request declined."),
                run("Ann: tep req Ann", "Ann: tep req Bob", "Bob: tep decline"));
        run("Ann: tep req Bob");
        // A request moves the requester, Ann, to Bob's spot. The accepted request is used up, so
        // the second accept finds nothing.
        assertEquals(List.of("[Ann] Teleported to Bob.", "[Bob] Teleport request accepted.", "[Ann] at minecraft:overworld 3.5 64.0 3.5",
                        "[Bob] You do not have a pending teleport request or invite."),
                run("Bob: tep accept", "where Ann", "Bob: tep accept"));
    }

    @Test
    void invite() throws Exception {
        run("join Ann", "join Bob", "move Ann 3.5 64 3.5");
        // An invite works the other way round from a request: accepting moves the invited player,
        // Bob, to the inviter.
        assertEquals(List.of("[Bob] Ann invited you to teleport to them. Use /tep accept or /tep decline.", "[Ann] Teleport invite sent to Bob."),
                run("Ann: tep inv Bob"));
        assertEquals(List.of("[Bob] Teleported to Ann.", "[Ann] Bob accepted your teleport invite.", "[Bob] at minecraft:overworld 3.5 64.0 3.5"),
                run("Bob: tep accept", "where Bob"));
    }

    @Test
    void adminTeleportToSavedPlace() throws Exception {
        run("join Op", "op Op", "join Ann", "move Ann 4.5 64 4.5", "Ann: tep base set", "leave Ann");
        // Ann is offline, yet the prefix "a" completes to her saved name. The lookup ignores case
        // while the reply echoes the name as typed ("aNN"). A name with no saved data gets its own
        // message.
        assertEquals(List.of("[Op] suggestions: Ann", "[Op] Teleported to aNN's base.", "[Op] at minecraft:overworld 4.5 64.0 4.5",
                        "[Op] No saved KHTp data found for Zed."),
                run("suggest Op: tep admin tp a", "Op: tep admin tp aNN base", "where Op", "Op: tep admin tp Zed home"));
    }

    @Test
    void adminRemove() throws Exception {
        run("join Ann", "Ann: tep home set", "Ann: tep base set", "leave Ann");
        // The console can remove an offline player's places by their lowercase name; "both" clears
        // home and base together.
        assertEquals(List.of("[console] Removed both location data for ann."), run("console: tep admin remove ann both"));
        // After removal, neither key is left in the saved file.
        assertFalse(data().contains("\"home\"") || data().contains("\"base\""), data());
    }

    @Test
    void injuryAndCooldownSettings() throws Exception {
        // Health 19 already counts as injured.
        run("join Ann", "Ann: tep home set", "health Ann 19");
        assertEquals(List.of("[Ann] You cannot teleport while injured."), run("Ann: tep home"));
        run("console: tep admin whileInjured enable");
        // With injury allowed, the first teleport passes and starts the default 30-second
        // cooldown, which blocks the second one straight away.
        assertEquals(List.of("[Ann] Teleported to home.", "[Ann] Teleport cooldown: 30 seconds remaining."), run("Ann: tep home", "Ann: tep home"));
        run("console: tep admin cooldown 0");
        // Setting the cooldown to 0 lifts the wait, even though Ann has only just teleported.
        assertEquals(List.of("[Ann] Teleported to home."), run("Ann: tep home"));
    }

    @Test
    void adminGotoAndPullIgnoreInjuryAndCooldown() throws Exception {
        // Op's own teleport home starts a cooldown and health 1 makes Op injured. Neither blocks
        // goto or pull below.
        run("join Op", "op Op", "join Ann", "move Ann 6.5 64 6.5", "Op: tep home set", "Op: tep home", "health Op 1");
        // Goto moves the operator to the target, and pull moves the target to the operator. Each
        // refuses the operator as the target.
        assertEquals(List.of("[Op] Teleported to Ann.", "[Op] at minecraft:overworld 6.5 64.0 6.5", "[Ann] Teleported to Op.", "[Ann] at minecraft:overworld 1.5 64.0 1.5",
                        "[Op] You are already yourself.", "[Op] You cannot pull yourself."),
                run("Op: tep admin goto Ann", "where Op", "move Op 1.5 64 1.5", "Op: tep admin pull Ann", "where Ann",
                        "Op: tep admin goto Op", "Op: tep admin pull Op"));
    }

    @Test
    void safeLandingAcrossDimensions() throws Exception {
        // Ann's home is set in the nether, and lava is then placed in its feet block while Ann
        // stands in the overworld.
        run("join Ann", "console: tep admin cooldown 0", "move Ann 2.5 64 2.5 minecraft:the_nether", "Ann: tep home set",
                "block 2 64 2 lava minecraft:the_nether", "move Ann 0.5 64 0.5 minecraft:overworld");
        // The unsafe check runs in the target dimension. Once the lava is cleared, the
        // cross-dimension teleport lands on the saved nether spot.
        assertEquals(List.of("[Ann] That home location is unsafe, so the teleport was cancelled.", "[Ann] Teleported to home.", "[Ann] at minecraft:the_nether 2.5 64.0 2.5"),
                run("Ann: tep home", "block 2 64 2 air minecraft:the_nether", "Ann: tep home", "where Ann"));
    }

    @Test
    void adminIsForOperatorsAndTheConsole() throws Exception {
        run("join Ann");
        // For a non-operator the admin node is hidden, so it fails as an incorrect argument and is
        // left out of the suggestions. The console is refused goto because goto needs a player.
        // After "op", the same cooldown command runs.
        assertEquals(List.of("[Ann] error: Incorrect argument for command: admin", "[Ann] suggestions: accept base decline home inv req town",
                        "[console] error: A player is required to run this command here", "[Ann] Teleport cooldown set to 5 seconds."),
                run("Ann: tep admin cooldown 5", "suggest Ann: tep ", "console: tep admin goto Ann", "op Ann", "Ann: tep admin cooldown 5"));
    }
}
