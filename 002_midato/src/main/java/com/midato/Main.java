/*
 * A BungeeCord proxy plugin that takes over normal chat and re-sends it formatted, with players
 * grouped by backend server. On enable it registers itself as a listener and writes default styles
 * to config.yml when they are missing. Each non-command chat event is cancelled and re-sent either
 * to players on configured servers or to players on unconfigured ones. Every check and send
 * reloads config.yml from disk, so edits apply without a restart.
 */
package com.midato;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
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

public class Main extends Plugin implements Listener{
	@Override
	public void onEnable() {
		BungeeCord.getInstance().getPluginManager().registerListener(this, this);
		loadConfig();
		List<String> servers = new ArrayList<String>();
		
		System.err.println(servers);
		
		super.onEnable();
	}
	
	
	
	/**
	 * Makes the plugin data folder as a side effect, then only reports whether the given file
	 * exists.
	 */
	public boolean FileExists(File file) {
		if(!this.getDataFolder().exists()) {
			this.getDataFolder().mkdir();
		}
		
		if(file.exists()) {
			return true;
		}else {
			return false;
		}
	}
	
	// Configured servers chat among themselves with their own style; all other servers share the default style
	@EventHandler
	public void onChat(ChatEvent e) throws IOException {
		if(!e.getMessage().startsWith("/")) {
			ProxiedPlayer player = (ProxiedPlayer) e.getSender();
			
			String PlayerServer = player.getServer().getInfo().getName();
			
			
			
			// The sender's server alone decides which of the two groups receives the message.
			if(this.ServerExists(PlayerServer)) {
				for(ProxiedPlayer players : BungeeCord.getInstance().getPlayers()) {
					String PlayersServer = players.getServer().getInfo().getName();
					e.setCancelled(true);
					
					// A recipient is included only if their server is also configured, e.g. a
					// sender on lobby reaches lobby-2 players in the lobby style.
					if(this.ServerExists(PlayerServer) && this.ServerExists(PlayersServer)) {
						
						File file = new File("plugins/" + this.getDescription().getName(), "config.yml");
						Configuration con = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
						// The style comes from the sender's server key, not the recipient's.
						String style = con.getString("Servers." + PlayerServer + ".style");
						// Colour codes are translated before {message} is filled in, so '&' codes
						// typed by the player stay as plain text.
						players.sendMessage(chatcolor(style.replace("{displayname}", player.getDisplayName())
						.replace("{name}", player.getName())
						.replace("{server}", PlayerServer)).replace("{message}", e.getMessage()));

						
					}
					
					
					
					
				}
						
			}else {
				for(ProxiedPlayer players : BungeeCord.getInstance().getPlayers()) {
					String PlayersServer = players.getServer().getInfo().getName();
					e.setCancelled(true);
					
					// Players on any unconfigured servers share one chat, e.g. two unlisted
					// servers see each other's messages in Default-Style.
					if(!this.ServerExists(PlayerServer) && !this.ServerExists(PlayersServer)) {
						File file = new File("plugins/" + this.getDescription().getName(), "config.yml");
						Configuration con = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
						String style = con.getString("Default-Style");
						players.sendMessage(chatcolor(style.replace("{displayname}", player.getDisplayName())
						.replace("{name}", player.getName())
						.replace("{server}", PlayerServer)).replace("{message}", e.getMessage()));

					}
					
					
					
				}
						
			}
			
			
			
		
		}
		
	}
	
	public String chatcolor(String msg) {
		return ChatColor.translateAlternateColorCodes('&', msg);
	}
	
	public void loadConfig() {
		try {
		File file = new File("plugins/" + this.getDescription().getName(), "config.yml");
		if(!this.FileExists(file)) {
			file.createNewFile();
		}
		
		Configuration con = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
		
		// Defaults are written only when the whole Servers section is absent, so entries a user
		// removed from an existing section are not added back.
		if(con.get("Servers") == null) {
			con.set("Servers.lobby.style", "[&7{server}&f] {displayname} >> {message}");
			con.set("Servers.lobby-2.style", "[&7{server}&f] {name} >> {message}");
		}
			
		if(con.get("Default-Style") == null) {
			con.set("Default-Style", "{name} >> {message}");
		}
			
		
			ConfigurationProvider.getProvider(YamlConfiguration.class).save(con,file);
			

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	public boolean ServerExists(String server) throws IOException {
		File file = new File("plugins/" + this.getDescription().getName(), "config.yml");
		List<String> servers = new ArrayList<String>();
		Configuration configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
		// Server names match the keys under Servers exactly and case-sensitively, since
		// List.contains compares with String.equals.
		for(String s : configuration.getSection("Servers").getKeys()) {
			servers.add(s);
		}
		
		
		if(servers.contains(server)) {
			return true;
		}else {
			return false;
		}
		
	}
	
}
