// Stand-in for the Bukkit server API: a small server to start plug-ins on. It is no Minecraft server: players
// are names that join from its console, and what reaches them is printed.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final File folder;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Set<String> operators = new HashSet<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final Map<Runnable, long[]> tasks = new LinkedHashMap<>();
    private final List<String> log = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            log(message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };
    private long tick;
    private boolean running = true;

    /**
     * Starts a server in the folder; with placeholderApi it lists a plug-in named PlaceholderAPI. Like a server
     * owner who opts out, it turns bStats off before any plug-in loads.
     */
    public Server(File folder, boolean placeholderApi) throws IOException {
        this.folder = folder;
        Bukkit.server = this;
        if (placeholderApi) {
            plugins.put("PlaceholderAPI", new Plugin() {
            });
        }
        File bStats = new File(folder, "plugins/bStats/config.yml");
        if (!bStats.exists()) {
            YamlConfiguration config = new YamlConfiguration();
            config.set("enabled", false);
            config.set("serverUuid", UUID.randomUUID().toString());
            config.save(bStats);
        }
    }

    /** java -jar server.jar [--placeholderapi] PLUGIN.jar...; then one console line a tick. */
    public static void main(String[] args) throws Exception {
        boolean placeholderApi = args.length > 0 && args[0].equals("--placeholderapi");
        Server server = new Server(new File("."), placeholderApi);
        for (String jar : Arrays.copyOfRange(args, placeholderApi ? 1 : 0, args.length)) {
            URL url = new File(jar).toURI().toURL();
            server.load(new URLClassLoader(new URL[] {url}, Server.class.getClassLoader()));
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (server.running) {
            String line = lines.poll();
            if (line != null) {
                server.run(line);
            }
            server.tick(1);
            Thread.sleep(50);
        }
    }

    /** Reads plugin.yml from the loader, creates the plug-in's main class and enables it. */
    @SuppressWarnings("unchecked")
    public void load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).forEach(
                (permission, settings) -> {
                    if (Boolean.TRUE.equals(settings.get("default"))) {
                        defaultPermissions.add(permission);
                    }
                });
        String main = (String) description.get("main");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(main).getConstructor().newInstance();
        plugins.put((String) description.get("name"), plugin);
        plugin.enable(description);
    }

    /** Runs a console line: join NAME, op NAME, as NAME COMMAND..., stop, or else a console command. */
    public void run(String line) {
        String[] words = line.trim().split(" +", 3);
        try {
            switch (words[0]) {
                case "join" -> players.put(words[1], new Player(words[1]));
                case "op" -> operators.add(words[1]);
                case "as" -> dispatch(players.get(words[1]), words[2]);
                case "stop" -> stop();
                default -> dispatch(console, line);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        for (Plugin plugin : plugins.values()) {
            PluginCommand command = plugin instanceof JavaPlugin java ? java.getCommand(words[0]) : null;
            if (command != null) {
                String[] args = Arrays.copyOfRange(words, 1, words.length);
                return command.getExecutor().onCommand(sender, command, words[0], args);
            }
        }
        sender.sendMessage("Unknown command: " + words[0]);
        return false;
    }

    /** Advances the given number of ticks, running each task that is due. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            tick++;
            for (Runnable task : new ArrayList<>(tasks.keySet())) {
                long[] times = tasks.get(task);
                if (times != null && times[0] <= tick) {
                    times[0] = tick + times[1];
                    try {
                        task.run();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void stop() {
        running = false;
        // Only onDisable runs here; the stub leaves the plug-in's scheduled tasks in place,
        // whereas Bukkit cancels a plug-in's tasks when it disables it.
        for (Plugin plugin : plugins.values()) {
            if (plugin instanceof JavaPlugin java) {
                java.disable();
            }
        }
    }

    public void schedule(Runnable task, long delay, long period) {
        tasks.put(task, new long[] {tick + delay, Math.max(1, period)});
    }

    public void cancel(Runnable task) {
        tasks.remove(task);
    }

    public void log(String message) {
        log.add(message);
        System.out.println(message);
    }

    /** What the console was sent and the plug-ins logged. */
    public List<String> getLog() {
        return log;
    }

    public File getFolder() {
        return folder;
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public <T extends JavaPlugin> T getPlugin(Class<T> type) {
        return plugins.values().stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    public Player getPlayer(String name) {
        return players.get(name);
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    /**
     * Operators hold every permission here, and others only those whose plugin.yml default is
     * true; Bukkit also honours the defaults false, op and not op, so an operator there lacks a
     * permission whose default is false.
     */
    public boolean hasPermission(String player, String permission) {
        return operators.contains(player) || defaultPermissions.contains(permission);
    }
}
