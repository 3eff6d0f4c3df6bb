/*
 * Integration tests for 002_midato, whose config gives each listed server its own style under
 * Servers.<name>.style and uses Default-Style for the others. Setup copies the jar, deletes the
 * old config, captures standard output, connects players on lobby, lobby-2, survival and hub, and
 * loads the config that enable wrote. Each test fires one chat line and compares the captured
 * lines. One test rewrites the config on disk and expects the next message to follow it without a
 * restart.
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
    private static final File CONFIG = new File("plugins/002_midato/config.yml");
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static BungeeCord bungee;
    /**
     * A snapshot of the config as enable wrote it, loaded before any test changes the file.
     */
    private static Configuration enabled;

    @BeforeClass
    public static void start() throws Exception {
        Files.createDirectories(Paths.get("plugins"));
        Files.copy(Paths.get("002_midato-1.0.jar"), Paths.get("plugins/002_midato-1.0.jar"), StandardCopyOption.REPLACE_EXISTING);
        CONFIG.delete();
        System.setOut(new PrintStream(OUT, true, StandardCharsets.UTF_8));
        // lobby and lobby-2 are the servers in the default config; survival and hub are unlisted.
        bungee = BungeeCord.start("a1@lobby", "a2@lobby-2", "b1@survival", "b2@hub");
        // Loading here means enableWritesTheDefaults sees the defaults even when
        // editedStyleAppliesToTheNextMessage runs first.
        enabled = ConfigurationProvider.getProvider(YamlConfiguration.class).load(CONFIG);
    }

    private static List<String> chat(String line) {
        OUT.reset();
        bungee.chat(line);
        return Arrays.asList(OUT.toString(StandardCharsets.UTF_8).split("\n"));
    }

    @Test
    public void enableWritesTheDefaults() {
        assertEquals("[&7{server}&f] {displayname} >> {message}", enabled.getString("Servers.lobby.style"));
        // The two default styles differ: lobby shows {displayname}, while lobby-2 shows {name}.
        assertEquals("[&7{server}&f] {name} >> {message}", enabled.getString("Servers.lobby-2.style"));
        assertEquals("{name} >> {message}", enabled.getString("Default-Style"));
    }

    @Test
    public void chatFromAListedServerReachesEveryListedServerInItsStyle() {
        // The style's &7 and &f become §7 and §f, but "&cthere" stays as typed, so colour codes
        // are translated in the style only, not in the player's text.
        assertEquals(Arrays.asList("a1 <- [§7lobby§f] a1 >> hi &cthere", "a2 <- [§7lobby§f] a1 >> hi &cthere"), chat("a1 hi &cthere"));
    }

    @Test
    public void chatFromAnUnlistedServerReachesTheUnlistedOnes() {
        // b1 on survival and b2 on hub are on different servers but both unlisted, so they hear
        // each other in Default-Style.
        assertEquals(Arrays.asList("b1 <- b1 >> yo", "b2 <- b1 >> yo"), chat("b1 yo"));
    }

    @Test
    public void commandGoesToTheServerUntouched() {
        // Only the forward line appears, with &c unchanged.
        assertEquals(Arrays.asList("lobby <- a1: /spawn &c"), chat("a1 /spawn &c"));
    }

    @Test
    public void editedStyleAppliesToTheNextMessage() throws Exception {
        Configuration con = ConfigurationProvider.getProvider(YamlConfiguration.class).load(CONFIG);
        // Changes lobby-2's style on disk only; the proxy and plug-in keep running.
        con.set("Servers.lobby-2.style", "&a{name}: {message}");
        ConfigurationProvider.getProvider(YamlConfiguration.class).save(con, CONFIG);
        // a2 on lobby-2 gets the new style, with &a turned into §a and {name} filled with a2, and
        // players on both listed servers receive it.
        assertEquals(Arrays.asList("a1 <- §aa2: hey", "a2 <- §aa2: hey"), chat("a2 hey"));
    }
}
