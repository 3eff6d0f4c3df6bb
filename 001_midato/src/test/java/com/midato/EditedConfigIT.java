/*
 * Checks that enabling 001_midato merges into an existing config: a hand-written file with a
 * one-entry Servers list and a custom DefaultStyle keeps both values, and the missing MultiStyle
 * key is added with its default.
 */
package com.midato;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import org.junit.Test;

public class EditedConfigIT {
    @Test
    public void enableKeepsEditsAndFillsMissingKeys() throws Exception {
        File config = new File("plugins/001_midato/config.yml");
        Files.createDirectories(config.toPath().getParent());
        Files.copy(Paths.get("001_midato-1.0.jar"), Paths.get("plugins/001_midato-1.0.jar"), StandardCopyOption.REPLACE_EXISTING);
        // Written before start, so enable reads this file; it has no MultiStyle, which the last
        // assertion expects to be filled in.
        Files.writeString(config.toPath(), "Servers:\n- hub\nDefaultStyle: '<{displayname}> {message}'\n");
        // No players are connected; only loading and enabling the plug-in matter here.
        BungeeCord.start();
        Configuration con = ConfigurationProvider.getProvider(YamlConfiguration.class).load(config);
        assertEquals(Arrays.asList("hub"), con.getStringList("Servers"));
        assertEquals("<{displayname}> {message}", con.getString("DefaultStyle"));
        assertEquals("[&7{server}&f] {displayname} >> {message}", con.getString("MultiStyle"));
    }
}
