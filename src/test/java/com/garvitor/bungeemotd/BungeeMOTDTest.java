/*
 * Tests the packaged plug-in end to end by copying its jar into a temporary plugins folder and
 * enabling it once through the real PluginManager behind a mocked proxy. The folder and manager
 * are static and shared, so state carries from one test to the next. Name ordering runs the config
 * and ping checks before the reload test rewrites config.yml. Pings go through callEvent with a
 * callback that records each final description.
 */
package com.garvitor.bungeemotd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.PluginManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loads the packaged jar through the API's own PluginManager, as the proxy does; the plug-in's
 * classes are not on the tests' class path.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class BungeeMOTDTest {

  @TempDir
  static Path plugins;
  static PluginManager manager;

  @BeforeAll
  static void enable() throws Exception {
    // If the build does not set plugin.jar, getProperty returns null and Path.of throws before
    // anything loads.
    Path jar = Path.of(System.getProperty("plugin.jar"));
    Files.copy(jar, plugins.resolve(jar.getFileName()));
    ProxyServer proxy = mock(ProxyServer.class);
    when(proxy.getLogger()).thenReturn(Logger.getLogger("proxy"));
    when(proxy.getPluginsFolder()).thenReturn(plugins.toFile());
    when(proxy.getConfig()).thenReturn(mock(ProxyConfig.class));
    manager = new PluginManager(proxy);
    // Stubbed only after construction, because the manager needs the proxy first; plug-in code
    // that asks the proxy for its manager then gets this same instance.
    when(proxy.getPluginManager()).thenReturn(manager);
    ProxyServer.setInstance(proxy);
    // Detect, load and enable must run in this order, since each step works on what the previous
    // one found.
    manager.detectPlugins(plugins.toFile());
    manager.loadPlugins();
    manager.enablePlugins();
  }

  /** The descriptions left on 50 pings from a proxy with 3 of 20 players online. */
  static Set<String> descriptions() {
    Set<String> seen = new HashSet<>();
    // If each ping picks one of two MOTDs at random, the chance that either never shows up in 50
    // pings is about 2 × 0.5^50.
    for (int i = 0; i < 50; i++) {
      // A fresh response per ping keeps one ping's description from leaking into the next.
      ServerPing response = new ServerPing();
      response.setPlayers(new ServerPing.Players(20, 3, null));
      manager.callEvent(new ProxyPingEvent(null, response,
          (event, error) -> seen.add(event.getResponse().getDescription())));
    }
    return seen;
  }

  @Test
  void enableWritesConfigAndRegistersCommand() {
    assertTrue(Files.isRegularFile(plugins.resolve("BungeeMOTD/config.yml")));
    assertTrue(manager.isExecutableCommand("bungeemotd", null));
  }

  @Test
  void pingShowsRandomMotdWithCodesAndPlaceholders() {
    Set<String> seen = descriptions();
    assertEquals(2, seen.size(), seen.toString());
    for (String motd : seen) {
      // The section sign shows that colour codes were translated, and the newline shows that
      // %newline% was replaced.
      assertTrue(motd.contains("\u00a7") && motd.contains("\n") && motd.contains("3"), motd);
      assertTrue(!motd.contains("&") && !motd.contains("%"), motd);
    }
  }

  @Test
  void reloadChecksPermissionAndRereadsConfigWithoutOverwritingIt() throws Exception {
    CommandSender stranger = mock(CommandSender.class);
    manager.dispatchCommand(stranger, "bungeemotd reload");
    // Mockito's default hasPermission answer is false, so this sender lacks permission.
    verify(stranger).sendMessage(ChatColor.RED + "You dont have permission.");

    CommandSender admin = mock(CommandSender.class);
    when(admin.hasPermission("bungeemotd.reload")).thenReturn(true);
    manager.dispatchCommand(admin, "bungeemotd");
    manager.dispatchCommand(admin, "bungeemotd help");
    // Both the bare command and help print the usage line, hence two calls.
    verify(admin, times(2)).sendMessage(ChatColor.RED + "/bungeemotd reload");

    Path config = plugins.resolve("BungeeMOTD/config.yml");
    String edited = "motds:\n- '&aOne %onlineplayers%'\n- '&bTwo %maxplayers%%newline%&pmore'\n";
    Files.writeString(config, edited);
    manager.dispatchCommand(admin, "bungeemotd reload");
    verify(admin).sendMessage("\u00a7aBungeeMOTD configuration reloaded.");
    // With 3 of 20 online, '&bTwo %maxplayers%%newline%&pmore' becomes "§f§bTwo 20\n&pmore"; &p is
    // not a colour code, so it stays.
    assertEquals(Set.of("\u00a7f\u00a7aOne 3", "\u00a7f\u00a7bTwo 20\n&pmore"), descriptions());
    assertEquals(edited, Files.readString(config));
  }
}
