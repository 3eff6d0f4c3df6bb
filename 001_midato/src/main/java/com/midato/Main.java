/*
 * A BungeeCord proxy plugin that restyles ordinary chat using templates kept in a YAML config
 * file. On enable it registers itself as a listener and fills config.yml with a default server
 * list and two style templates where they are missing. Each chat event reloads that file. If the
 * sender's server is listed under "Servers", the message goes in "MultiStyle" to players on listed
 * servers; otherwise it goes in "DefaultStyle" to players on the sender's server. Templates use
 * '&' colour codes and the {server}, {displayname}, {playername} and {message} placeholders.
 */
package com.midato;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import net.md_5.bungee.event.EventHandler;

public class Main extends Plugin implements Listener {
    @Override
    public void onEnable() {
        BungeeCord.getInstance().getPluginManager().registerListener(this, this);
        loadConfig();
        super.onEnable();
    }

    /**
     * Reports whether the file exists and, as a side effect, creates the plugin data folder with a
     * single mkdir when it is absent.
     */
    public boolean FileExists(File file) {
        if (!getDataFolder().exists()) {
            getDataFolder().mkdir();
        }
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    @EventHandler
    public void onChat(ChatEvent e) throws IOException {
        // Commands are left untouched so the proxy or backend server still handles them.
        if (e.getMessage().startsWith("/")) {
            return;
        }
        ProxiedPlayer player = (ProxiedPlayer) e.getSender();

        // The config is read from disk on every chat, so edits to config.yml apply without a
        // restart.
        File file = new File("plugins/" + getDescription().getName(), "config.yml");

        Configuration con = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);

        List<String> servers = con.getStringList("Servers");

        // A chat from a listed server reaches every online player on a listed server in the multi-server style
        Iterator<ProxiedPlayer> iterator = BungeeCord.getInstance().getPlayers().iterator();
        String server = player.getServer().getInfo().getName();
        // The servers check never changes inside the loop, so players are iterated only when the
        // sender's own server is listed.
        while (servers.contains(server) && iterator.hasNext()) {

            ProxiedPlayer players = iterator.next();

            String playerdisplay = player.getDisplayName();
            String playername = player.getName();
            String msg = e.getMessage();

            if (servers.contains(players.getServer().getInfo().getName())) {
                // Cancelling keeps the original line from reaching the backend, so players see
                // only the restyled copies.
                e.setCancelled(true);
                String sendMessage = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file).getString("MultiStyle");
                // {message} is stripped from the template and the raw chat text is appended after
                // the coloured prefix, so '&' codes typed by players are not translated. For
                // example, "[&7{server}&f] {displayname} >> {message}" with server lobby-1,
                // display name Steve and text "hi" gives "[§7lobby-1§f] Steve >> hi".
                players.sendMessage(chatcolor(sendMessage.replace("{server}", chatcolor(server)).replace("{displayname}", chatcolor(playerdisplay)).replace("{playername}", chatcolor(playername))
                        .replace("{message}", "")) + e.getMessage().replace("{message}", msg));
            }

        }
        // Listed senders were fully handled by the loop above, so the default style must not also
        // be sent.
        if (servers.contains(server)) {
            return;
        }

        // This is reached only when the sender's server is not listed under "Servers".
        e.setCancelled(true);
        String senderDisplay = player.getDisplayName();
        String senderName = player.getName();
        String senderMessage = e.getMessage();
        String sendMessage = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file).getString("DefaultStyle");
        for (ProxiedPlayer players : BungeeCord.getInstance().getPlayers()) {
            if (players.getServer().getInfo().getName() == server) {
                // As in the multi-server branch, the raw chat text follows the colour-translated
                // template.
                players.sendMessage(chatcolor(sendMessage.replace("{server}", chatcolor(server)).replace("{displayname}", chatcolor(senderDisplay)).replace("{playername}", chatcolor(senderName)))
                        .replace("{message}", "") + e.getMessage().replace("{message}", senderMessage));
            }
        }
    }

    /**
     * Turns '&'-prefixed codes into section-sign colour codes, so "&7" becomes the grey code.
     */
    public String chatcolor(String msg) {
        return ChatColor.translateAlternateColorCodes('&', msg);
    }

    /**
     * Defaults are written only for keys that are missing, so values a user has edited are kept;
     * IO errors are only printed.
     */
    public void loadConfig() {
        try {
            File file = new File("plugins/" + getDescription().getName(), "config.yml");

            // FileExists also creates the data folder, so createNewFile has a parent directory to
            // write into.
            if (!FileExists(file)) {
                file.createNewFile();
            }
            List<String> servers = new ArrayList<String>();
            servers.add("lobby-1");
            servers.add("lobby-2");

            Configuration con = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);

            if (con.get("Servers") == null) {
                con.set("Servers", servers);
            }
            if (con.get("MultiStyle") == null) {
                con.set("MultiStyle", "[&7{server}&f] {displayname} >> {message}");
            }
            if (con.get("DefaultStyle") == null) {
                con.set("DefaultStyle", "{displayname} >> {message}");
            }
            // The file is rewritten on each enable, which stores any defaults just added.
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(con, file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
