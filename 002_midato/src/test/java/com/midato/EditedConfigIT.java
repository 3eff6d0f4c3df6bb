/*
 * Checks that enabling 002_midato over an existing config keeps a hand-written Servers section
 * that holds only hub, keeps hub's style, and adds the missing Default-Style with its default
 * value.
 */
package com.midato;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.ArrayList;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import org.junit.Test;

public class EditedConfigIT {
    @Test
    public void enableKeepsTheServersSectionAndFillsMissingKeys() throws Exception {
        File config = new File("plugins/002_midato/config.yml");
        Files.createDirectories(config.toPath().getParent());
        Files.copy(Paths.get("002_midato-1.0.jar"), Paths.get("plugins/002_midato-1.0.jar"), StandardCopyOption.REPLACE_EXISTING);
        // Nested YAML: the hub entry sits two spaces in and its style four, matching the
        // Servers.hub.style path read below.
        Files.writeString(config.toPath(), "Servers:\n  hub:\n    style: '<{name}> {message}'\n");
        BungeeCord.start();
        Configuration con = ConfigurationProvider.getProvider(YamlConfiguration.class).load(config);
        // Comparing the whole key list shows that the default lobby and lobby-2 entries were not
        // added to the section.
        assertEquals(Arrays.asList("hub"), new ArrayList<>(con.getSection("Servers").getKeys()));
        assertEquals("<{name}> {message}", con.getString("Servers.hub.style"));
        assertEquals("{name} >> {message}", con.getString("Default-Style"));
    }
}
