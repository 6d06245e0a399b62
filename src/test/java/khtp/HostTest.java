package khtp;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the mod as the stand-in server does: loaded from fabric.mod.json once a JVM, a new world
 * for each test, actions given as the server's input lines.
 */
abstract class HostTest {
    /** What the mod logged while it was loaded. */
    static final String LOAD_LOG;

    static {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            Main.load();
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        } finally {
            System.setErr(err);
        }
        LOAD_LOG = log.toString();
    }

    @TempDir
    Path world;
    MinecraftServer server;
    private final List<String> out = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        server = Main.start(world);
        server.out = out::add;
    }

    /** Leaving drops the pending teleports of these players, which outlive a server in this JVM. */
    @AfterEach
    void stop() throws Exception {
        for (String name : server.getPlayerList().getPlayerNamesArray()) {
            Main.run(server, "leave " + name);
        }
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
    }

    /** The lines that these actions printed. */
    List<String> run(String... lines) throws Exception {
        out.clear();
        for (String line : lines) {
            Main.run(server, line);
        }
        return List.copyOf(out);
    }

    UUID uuid(String name) {
        return server.getPlayerList().getPlayerByName(name).getUUID();
    }

    Path dataFile() {
        return world.resolve("khtp-data.json");
    }

    String data() throws IOException {
        return Files.readString(dataFile());
    }
}
