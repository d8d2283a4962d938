// A stand-in for the BungeeCord proxy, which no reachable registry serves: it loads the plug-ins
// in a folder through the API's own PluginManager, fires server-list pings and runs console
// commands read from standard input. It opens no network port.
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.PluginManager;

public class ProxyHost {

  public static void main(String[] args) throws Exception {
    File plugins = new File(args[0]);
    ProxyServer proxy = mock(ProxyServer.class);
    when(proxy.getLogger()).thenReturn(Logger.getLogger("proxy"));
    when(proxy.getPluginsFolder()).thenReturn(plugins);
    // Config getters return Mockito defaults (null, 0, false) here, where a real proxy reads them
    // from its config.yml.
    when(proxy.getConfig()).thenReturn(mock(ProxyConfig.class));
    PluginManager manager = new PluginManager(proxy);
    when(proxy.getPluginManager()).thenReturn(manager);
    ProxyServer.setInstance(proxy);
    manager.detectPlugins(plugins);
    manager.loadPlugins();
    manager.enablePlugins();

    // The console holds every permission and prints what is sent to it.
    CommandSender console = mock(CommandSender.class);
    when(console.hasPermission(anyString())).thenReturn(true);
    doAnswer(call -> {
      System.out.println(call.<String>getArgument(0));
      return null;
    }).when(console).sendMessage(anyString());

    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = in.readLine()) != null; ) {
      String[] words = line.trim().split(" ");
      if (words[0].equals("ping") && words.length == 3) {
        ServerPing response = new ServerPing();
        response.setDescription("The proxy's own MOTD");
        response.setPlayers(
            new ServerPing.Players(Integer.parseInt(words[2]), Integer.parseInt(words[1]), null));
        manager.callEvent(new ProxyPingEvent(null, response,
            (event, error) -> System.out.println(event.getResponse().getDescription())));
      } else {
        manager.dispatchCommand(console, line.trim());
      }
    }
  }
}
