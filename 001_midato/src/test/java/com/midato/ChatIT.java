/*
 * Integration tests that copy the built 001_midato jar into plugins/, delete its config so that
 * enabling must write it again, start the stub proxy with four connected players, and check what
 * chat lines produce on standard output. Standard output is sent once into a shared buffer. The
 * chat helper clears that buffer, fires one line and returns the captured lines, so each test sees
 * only its own output. All tests share one proxy and the config written at startup.
 */
package com.midato;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import org.junit.BeforeClass;
import org.junit.Test;

public class ChatIT {
    /**
     * Relative to the working directory, where the plug-in's data folder is expected to appear.
     */
    private static final File CONFIG = new File("plugins/001_midato/config.yml");
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static BungeeCord bungee;

    @BeforeClass
    public static void start() throws Exception {
        Files.createDirectories(Paths.get("plugins"));
        // The jar is expected in the working directory; REPLACE_EXISTING lets a rerun overwrite
        // the copy left by an earlier run.
        Files.copy(Paths.get("001_midato-1.0.jar"), Paths.get("plugins/001_midato-1.0.jar"), StandardCopyOption.REPLACE_EXISTING);
        // With no file present, enable has to write every default; delete just returns false if
        // there is nothing to remove.
        CONFIG.delete();
        // Autoflush pushes each println into OUT at once; anything printed while plug-ins enable
        // is discarded by chat's reset.
        System.setOut(new PrintStream(OUT, true, StandardCharsets.UTF_8));
        // a1 and a2 sit on lobby-1 and lobby-2, the servers in the default Servers list; b1 and b2
        // share survival, which is not listed.
        bungee = BungeeCord.start("a1@lobby-1", "a2@lobby-2", "b1@survival", "b2@survival");
    }

    private static List<String> chat(String line) {
        OUT.reset();
        bungee.chat(line);
        // An empty capture still gives a one-element list holding "", because splitting "" returns
        // [""].
        return Arrays.asList(OUT.toString(StandardCharsets.UTF_8).split("\n"));
    }

    @Test
    public void enableWritesTheDefaults() throws Exception {
        Configuration con = ConfigurationProvider.getProvider(YamlConfiguration.class).load(CONFIG);
        assertEquals(Arrays.asList("lobby-1", "lobby-2"), con.getStringList("Servers"));
        // The stored styles keep their & codes; the chat tests show them turned into § codes only
        // in the messages sent.
        assertEquals("[&7{server}&f] {displayname} >> {message}", con.getString("MultiStyle"));
        assertEquals("{displayname} >> {message}", con.getString("DefaultStyle"));
    }

    @Test
    public void chatFromAListedServerReachesEveryListedServer() {
        // a1 on lobby-1 says hi: {server} becomes lobby-1, {displayname} becomes a1, &7 and &f
        // become §7 and §f, and both lobby players get the line; no "lobby-1 <- a1" line appears,
        // so the event was cancelled.
        assertEquals(Arrays.asList("a1 <- [§7lobby-1§f] a1 >> hi", "a2 <- [§7lobby-1§f] a1 >> hi"), chat("a1 hi"));
    }

    @Test
    public void chatFromAnotherServerStaysOnIt() {
        // Survival is unlisted, so the plain DefaultStyle is used and only players on survival
        // receive the line; this chat is cancelled too.
        assertEquals(Arrays.asList("b1 <- b1 >> yo", "b2 <- b1 >> yo"), chat("b1 yo"));
    }

    @Test
    public void commandGoesToTheServerUntouched() {
        // Only the stub's forward line appears, with &c as typed, so the plug-in neither cancelled
        // nor recoloured the command.
        assertEquals(Arrays.asList("lobby-1 <- a1: /spawn &c"), chat("a1 /spawn &c"));
    }
}
