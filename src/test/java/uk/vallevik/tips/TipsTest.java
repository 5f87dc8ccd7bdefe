/*
 * Starts the Tips plug-in on the stub server in a fresh temporary folder and drives it as a
 * console would. Lines such as join, op, as NAME, stop and tips commands go through start or
 * server.run, and time passes only through server.tick. Each test then checks, in order, what a
 * player received and what the console log holds. set edits config.yml on disk before start or
 * before a tips reload, and a second start in the same folder acts as a restart.
 */
package uk.vallevik.tips;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs Tips on the stand-in server of stubs/, as a real server would load it. */
class TipsTest {

    private static final String PREFIX = "§8[§6Tips§8] ";
    /**
     * The stub Player records playSound as the word sound plus the sound's name, so a tip with its
     * sound makes two received entries.
     */
    private static final String SOUND = "sound ENTITY_PLAYER_LEVELUP";

    @TempDir
    File folder;
    private Server server;

    /**
     * Each call builds a new Server, which becomes the one Bukkit returns, and loads the plug-in
     * from the test class path. The lines then run in order; an as line needs an earlier join,
     * because the stub looks the name up among joined players.
     */
    private void start(boolean placeholderApi, String... lines) throws Exception {
        server = new Server(folder, placeholderApi);
        server.load(getClass().getClassLoader());
        for (String line : lines) {
            server.run(line);
        }
    }

    private List<String> received(String player) {
        return server.getPlayer(player).getReceived();
    }

    /** Changes plugins/Tips/config.yml on disk, writing the bundled one first when there is none. */
    private void set(String key, Object value) throws IOException {
        File file = new File(folder, "plugins/Tips/config.yml");
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            // Copying the bundled file first keeps every other setting at its shipped value,
            // instead of leaving a file that holds only this key.
            Files.copy(getClass().getResourceAsStream("/config.yml"), file.toPath());
        }
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        config.set(key, value);
        config.save(file);
    }

    @Test
    void enableWritesFilesRegistersTipsAndStartsMetrics() throws Exception {
        start(false, "tips help");
        assertTrue(new File(folder, "plugins/Tips/config.yml").isFile());
        assertTrue(new File(folder, "plugins/Tips/user.yml").isFile());
        // The first four log lines are the bStats message, the enable message, the timer line and
        // the console's reply to tips help. The bundled 10 seconds show as 200 ticks, 20 a second.
        assertEquals(List.of("[Tips] bStats integration found!", "[Tips] Tips plugin has been enabled!",
                "[Tips] Tips will be sent every 10 seconds. Delay: 200", PREFIX + "§7Show a specific tip: §c/tips show [id]"),
                server.getLog().subList(0, 4));
    }

    @Test
    void timedTipGoesToEachPlayerWithItsSound() throws Exception {
        set("messages", Map.of("5", "Hi %player_name%"));
        start(false, "join Alice", "join Bob");
        // The first tip is due on tick 200, so tick 199 leaves Alice with nothing.
        server.tick(199);
        assertEquals(List.of(), received("Alice"));
        server.tick(1);
        for (String player : List.of("Alice", "Bob")) {
            assertEquals(List.of(PREFIX + "§7§7#§e5 §7Hi %player_name%", SOUND), received(player));
        }
        set("sound", "NO_SUCH_SOUND");
        // The sound name written just before is unknown; after the reload the next tip still
        // arrives, only without a sound, as Bob's third entry shows.
        server.run("tips reload");
        server.tick(200);
        assertEquals(List.of(PREFIX + "§7§7#§e5 §7Hi %player_name%", SOUND, PREFIX + "§7§7#§e5 §7Hi %player_name%"), received("Bob"));
    }

    @Test
    void helpListsWhatTheSenderMayUse() throws Exception {
        // Bob is an operator, whom the stub grants every permission, so he gets five help lines
        // where Alice, with only default permissions, gets two.
        start(false, "join Alice", "join Bob", "op Bob", "as Alice tips", "as Bob tips help", "tips");
        assertEquals(List.of(PREFIX + "§7Show a specific tip: §c/tips show [id]", PREFIX + "§7Toggle receiving tips: §c/tips toggle"),
                received("Alice"));
        assertEquals(5, received("Bob").size());
        assertEquals(PREFIX + "§7Send a message in the format of a tip: §c/tips send [message]", received("Bob").get(3));
        assertTrue(server.getLog().contains(PREFIX + "§7Reload the plugin: §c/tips reload"));
    }

    @Test
    void sendGoesToEveryPlayer() throws Exception {
        // The stub splits commands on runs of spaces, so the words arrive joined by single spaces.
        start(false, "join Alice", "join Bob", "tips send hello   all");
        assertEquals(List.of(PREFIX + "§7hello all"), received("Alice"));
        assertEquals(List.of(PREFIX + "§7hello all"), received("Bob"));
    }

    @Test
    void reloadFollowsTheNewInterval() throws Exception {
        start(false, "join Alice");
        set("interval", 2);
        server.run("tips reload");
        assertTrue(server.getLog().contains(PREFIX + "§7Plugin reloaded!"));
        // 2 seconds are 40 ticks, so nothing has arrived by tick 39. Tips then come at ticks 40,
        // 80, 120, 160 and 200, each with its sound, making 10 entries; an old 200-tick timer
        // still running would have added two more.
        server.tick(39);
        assertEquals(List.of(), received("Alice"));
        server.tick(161);
        assertEquals(10, received("Alice").size());
    }

    @Test
    void showGoesToTheSenderOnly() throws Exception {
        // A shown tip carries no number and no sound, unlike a timed one, and reaches only the
        // asker.
        start(false, "join Alice", "join Bob", "as Alice tips show 2");
        assertEquals(List.of(PREFIX + "§7Type /tips show 2 to see this tip again."), received("Alice"));
        assertEquals(List.of(), received("Bob"));
    }

    @Test
    void showallGoesToEveryPlayer() throws Exception {
        start(false, "join Alice", "join Bob", "op Bob", "as Bob tips showall 1");
        assertEquals(List.of(PREFIX + "§7Type /tips toggle to stop receiving tips."), received("Alice"));
        assertEquals(received("Alice"), received("Bob"));
    }

    @Test
    void toggleOptOutIsSavedAndOutlivesARestart() throws Exception {
        start(false, "join Alice", "as Alice tips toggle", "stop");
        assertEquals(List.of(PREFIX + "§7Tips preference toggled: off (You will not receive tips)"), received("Alice"));
        // The stub derives the UUID from the name, so the restarted server's Alice matches the
        // saved opt-out.
        String uuid = server.getPlayer("Alice").getUniqueId().toString();
        assertEquals(List.of(uuid), YamlConfiguration.loadConfiguration(new File(folder, "plugins/Tips/user.yml")).getStringList("no_tips"));
        start(false, "join Alice");
        server.tick(200);
        assertEquals(List.of(), received("Alice"));
        server.run("as Alice tips toggle");
        server.tick(200);
        assertEquals(PREFIX + "§7Tips preference toggled: on (You will receive tips)", received("Alice").get(0));
        assertEquals(SOUND, received("Alice").get(2));
    }

    @Test
    void disableStopsTheTimer() throws Exception {
        start(false, "join Alice", "stop");
        // The stub's stop does not cancel scheduled tasks, so two silent intervals show that the
        // plug-in cancels its own timer.
        server.tick(400);
        assertEquals(List.of(), received("Alice"));
        assertTrue(server.getLog().contains("[Tips] Tips plugin has been disabled!"));
    }

    @Test
    void commandsRefuseSendersWithoutPermission() throws Exception {
        List<String> messages = new ArrayList<>();
        CommandSender sender = new CommandSender() {
            public void sendMessage(String message) {
                messages.add(message);
            }

            public boolean hasPermission(String permission) {
                return false;
            }
        };
        start(false);
        for (String command : List.of("send hi", "reload", "show 1", "showall 1")) {
            server.dispatch(sender, "tips " + command);
        }
        assertEquals(4, messages.size());
        messages.forEach(message -> assertEquals(PREFIX + "§cYou do not have permission to use this command!", message));
        // The refused reload must not restart the timer, so the delay line appears once, from
        // enabling.
        assertEquals(1, server.getLog().stream().filter(line -> line.contains("Delay")).count());
    }

    @Test
    void unknownOrMissingIdsAndConsoleToggleAreRefused() throws Exception {
        // Enabling logs three lines first, so the console's refusals start at index 3: two invalid
        // showall ids, the missing one included, then toggle, which only players may use.
        start(false, "join Alice", "as Alice tips show 99", "as Alice tips show", "tips showall 99", "tips showall", "tips toggle");
        String invalid = PREFIX + "§cThat is not a valid message!";
        assertEquals(List.of(invalid, invalid), received("Alice"));
        assertEquals(List.of(invalid, invalid, PREFIX + "§cThis command can only be used by players."),
                server.getLog().subList(3, 6));
    }

    @Test
    void disabledTipsAndSoundNoneSendNoTipOrSound() throws Exception {
        set("enable", false);
        // With enable false no tip comes; after re-enabling with sound none, a tip arrives alone,
        // one entry instead of two.
        start(false, "join Alice");
        server.tick(200);
        assertEquals(List.of(), received("Alice"));
        set("enable", true);
        set("sound", "none");
        server.run("tips reload");
        server.tick(200);
        assertEquals(1, received("Alice").size());
    }

    @Test
    void bstatsSettingDecidesWhatIsLogged() throws Exception {
        set("bstats", false);
        start(false, "stop");
        assertEquals("[Tips] bStats integration disabled.", server.getLog().get(0));
        set("bstats", null);
        start(false);
        assertEquals("[Tips] Tips plugin has been enabled!", server.getLog().get(0));
    }

    @Test
    void placeholdersAreResolvedForEachRecipient() throws Exception {
        set("messages", Map.of("1", "Hi %player_name%"));
        // The stub PlaceholderAPI replaces %player_name% per recipient, so the console's one send
        // reaches Bob as hello Bob.
        start(true, "join Alice", "join Bob", "tips send hello %player_name%", "as Alice tips show 1",
                "tips showall 1");
        server.tick(200);
        assertEquals(List.of(PREFIX + "§7hello Alice", PREFIX + "§7Hi Alice", PREFIX + "§7Hi Alice", PREFIX + "§7§7#§e1 §7Hi Alice", SOUND),
                received("Alice"));
        assertEquals(PREFIX + "§7hello Bob", received("Bob").get(0));
    }

    @Test
    void formatUsesErrorColourOnlyForAnErrorThatIsNotNormal() throws Exception {
        start(false);
        // §c appears only when the second argument is true and the third false.
        assertEquals(PREFIX + "§cx", Tips.format("x", true, false));
        assertEquals(PREFIX + "§7x", Tips.format("x", false, false));
        assertEquals(PREFIX + "§7x", Tips.format("x", true, true));
    }
}
