/*
 * Keeps the configured "motds" lines with colour codes already translated, and on each proxy ping
 * picks one at random, fills its placeholders from the ping's player counts and sets it as the
 * description.
 */
package com.garvitor.bungeemotd.listeners;

import com.garvitor.bungeemotd.BungeeMOTD;

import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.event.EventHandler;

public class ServerListener implements Listener {

  private BungeeMOTD plugin;
  private Random randomizer;
  private List<String> motds;

  public ServerListener(BungeeMOTD instance) {
    this.randomizer = new Random();
    this.plugin = instance;

    reloadConfiguration();
  }

  public void reloadConfiguration() {
    Configuration config = this.plugin.getConfig();
    // Translation happens once per reload rather than on every ping.
    this.motds = config.getStringList("motds").stream()
        .map(motd -> BungeeMOTD.translateCodes(motd))
        .collect(Collectors.toList());
  }

  @EventHandler
  public void onProxyPing(ProxyPingEvent e) {
    ServerPing serverPing = e.getResponse();

    // An empty "motds" list leaves the proxy's own MOTD in place.
    if (this.motds.isEmpty()) {
      return;
    }

    // Chooses uniformly among the loaded lines.
    String nextMotd = this.motds.get(this.randomizer.nextInt(this.motds.size()));

    // Example: "%onlineplayers%/%maxplayers%" with 5 online and 100 max becomes "5/100".
    nextMotd = nextMotd.replaceAll("%newline%", "\n")
        .replaceAll("%onlineplayers%", serverPing.getPlayers().getOnline() + "")
        .replaceAll("%maxplayers%", serverPing.getPlayers().getMax() + "");

    serverPing.setDescription(nextMotd);

    e.setResponse(serverPing);
  }

}
