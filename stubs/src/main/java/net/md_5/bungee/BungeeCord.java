// A plain stand-in for the BungeeCord proxy, which no registry serves; it is not the proxy.
// It loads the plug-in jars in plugins/ through the API's own PluginManager, connects the players
// given as name@server, and fires each standard input line "name text" as that player's ChatEvent.
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class BungeeCord extends ProxyServer {
    private final Logger logger = Logger.getLogger("BungeeCord");
    private final PluginManager pluginManager = new PluginManager(this);
    private final Map<String, ProxiedPlayer> players = new LinkedHashMap<>();
    private final Map<String, ServerInfo> servers = new HashMap<>();

    public static BungeeCord getInstance() {
        return (BungeeCord) ProxyServer.getInstance();
    }

    public static void main(String[] args) throws IOException {
        BungeeCord bungee = start(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            bungee.chat(line);
        }
    }

    /** Loads and enables the plug-ins in plugins/, then connects each player given as name@server. */
    public static BungeeCord start(String... players) {
        BungeeCord bungee = new BungeeCord();
        ProxyServer.setInstance(bungee);
        bungee.getPluginsFolder().mkdirs();
        bungee.pluginManager.detectPlugins(bungee.getPluginsFolder());
        bungee.pluginManager.loadPlugins();
        bungee.pluginManager.enablePlugins();
        for (String player : players) {
            String[] at = player.split("@", 2);
            bungee.connect(at[0], at[1]);
        }
        return bungee;
    }

    private void connect(String name, String serverName) {
        // Servers and players are dynamic proxies that answer only the methods listed; any other
        // method throws UnsupportedOperationException in this stub, where BungeeCord's real
        // connections answer it.
        ServerInfo info = servers.computeIfAbsent(serverName, s -> stub(ServerInfo.class, (p, m, a) -> switch (m.getName()) {
            case "getName" -> s;
            default -> throw new UnsupportedOperationException(m.getName());
        }));
        Server server = stub(Server.class, (p, m, a) -> switch (m.getName()) {
            case "getInfo" -> info;
            default -> throw new UnsupportedOperationException(m.getName());
        });
        players.put(name, stub(ProxiedPlayer.class, (p, m, a) -> switch (m.getName()) {
            case "getName", "getDisplayName" -> name;
            case "getServer" -> server;
            case "sendMessage" -> {
                // In this stub sendMessage prints "name <- " and its first argument to standard
                // output instead of delivering the message to a client.
                System.out.println(name + " <- " + a[0]);
                yield null;
            }
            default -> throw new UnsupportedOperationException(m.getName());
        }));
    }

    /** Fires "name text" as that player's chat; what no plug-in cancelled goes on to the player's server. */
    public void chat(String line) {
        String[] said = line.split(" ", 2);
        ProxiedPlayer player = players.get(said[0]);
        ChatEvent event = pluginManager.callEvent(new ChatEvent(player, player.getServer(), said[1]));
        if (!event.isCancelled()) {
            // Chat that was not cancelled is printed here as "server <- name: message" instead of
            // being forwarded to a backend server as BungeeCord does.
            System.out.println(player.getServer().getInfo().getName() + " <- " + player.getName() + ": " + event.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, InvocationHandler answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, answers);
    }

    private static <T> T no() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        return players.values();
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public File getPluginsFolder() {
        return new File("plugins");
    }

    /**
     * These overrides throw UnsupportedOperationException in this stub, unlike BungeeCord, where
     * for example getOnlineCount returns the number of connected players and getServers returns
     * the configured servers.
     */
    @Override public String getName() { return no(); }
    @Override public String getVersion() { return no(); }
    @Override public String getTranslation(String name, Object... args) { return no(); }
    @Override public ProxiedPlayer getPlayer(String name) { return no(); }
    @Override public ProxiedPlayer getPlayer(UUID uuid) { return no(); }
    @Override public Map<String, ServerInfo> getServers() { return no(); }
    @Override public ServerInfo getServerInfo(String name) { return no(); }
    @Override public ConfigurationAdapter getConfigurationAdapter() { return no(); }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { no(); }
    @Override public ReconnectHandler getReconnectHandler() { return no(); }
    @Override public void setReconnectHandler(ReconnectHandler handler) { no(); }
    @Override public void stop() { no(); }
    @Override public void stop(String reason) { no(); }
    @Override public void registerChannel(String channel) { no(); }
    @Override public void unregisterChannel(String channel) { no(); }
    @Override public Collection<String> getChannels() { return no(); }
    @Override public String getGameVersion() { return no(); }
    @Override public int getProtocolVersion() { return no(); }
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return no(); }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return no(); }
    @Override public CommandSender getConsole() { return no(); }
    @Override public TaskScheduler getScheduler() { return no(); }
    @Override public int getOnlineCount() { return no(); }
    @Override public void broadcast(String message) { no(); }
    @Override public void broadcast(BaseComponent... message) { no(); }
    @Override public void broadcast(BaseComponent message) { no(); }
    @Override public Collection<String> getDisabledCommands() { return no(); }
    @Override public ProxyConfig getConfig() { return no(); }
    @Override public Collection<ProxiedPlayer> matchPlayer(String match) { return no(); }
    @Override public Title createTitle() { return no(); }
    @Override public Unsafe unsafe() { return no(); }
}
