/*
 * Loads config.yml from the plugin data folder, copying the bundled default first if the file is
 * absent, then registers the ping listener and the "bungeemotd" command. The static instance is
 * set before anything else because the command reads it while it is being built. A reload replaces
 * the stored configuration and then has the listener rebuild its MOTD lines from it.
 */
package com.garvitor.bungeemotd;

import com.garvitor.bungeemotd.commands.BungeeMOTDCommand;
import com.garvitor.bungeemotd.listeners.ServerListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class BungeeMOTD extends Plugin {

  private static BungeeMOTD instance;

  private ServerListener listener;
  private Configuration config;

  @Override
  public void onEnable() {
    instance = this;

    // Must come before the listener is built, because its constructor reads getConfig().
    config = loadConfig();

    PluginManager pluginManager = getProxy().getPluginManager();
    listener = new ServerListener(this);
    pluginManager.registerListener(this, listener);

    // Works only because instance was already set: the command's field initializer calls
    // getInstance().
    pluginManager.registerCommand(this, new BungeeMOTDCommand("bungeemotd"));
  }

  @Override
  public void onDisable() {
    instance = null;
  }

  public static String translateCodes(String message) {
    // Turns '&' colour and format codes into section-sign codes, e.g. "&aHi" becomes "§aHi"; "&z"
    // stays as it is.
    return message.replaceAll("&([0-9a-fA-Fk-orK-OR])", "\u00a7$1");
  }

  public static BungeeMOTD getInstance() {
    return instance;
  }

  public Configuration getConfig() {
    return config;
  }

  public void reloadConfiguration() {
    // Replaced before the listener reloads, since the listener pulls its lines from getConfig().
    config = loadConfig();
    listener.reloadConfiguration();
  }

  public void saveDefaultConfig() {
    if (!getDataFolder().exists()) {
      getDataFolder().mkdir();
    }

    File file = new File(getDataFolder(), "config.yml");

    if (!file.exists()) {
      try (InputStream in = getResourceAsStream("config.yml")) {
        Files.copy(in, file.toPath());
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  public Configuration loadConfig() {
    try {
      if (!getDataFolder().exists()) {
        getDataFolder().mkdir();
      }

      File configurationFile = new File(getDataFolder(), "config.yml");

      if (!configurationFile.exists()) {
        saveDefaultConfig();
      }

      // Load the config

      return ConfigurationProvider.getProvider(YamlConfiguration.class).load(configurationFile);
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Reached only when reading the file throws; callers then get null.
    return null;
  }
}
