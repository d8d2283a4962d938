/*
 * Handles /bungeemotd: senders with bungeemotd.reload get a reload with "reload" as the argument
 * and the usage line otherwise, and everyone else gets a refusal.
 */
package com.garvitor.bungeemotd.commands;

import com.garvitor.bungeemotd.BungeeMOTD;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.config.Configuration;

public class BungeeMOTDCommand extends Command {

	/**
	 * Read once when the command is built, so the "reload" message comes from that copy and not
	 * from later reloads.
	 */
	Configuration config = BungeeMOTD.getInstance().loadConfig();

	public BungeeMOTDCommand(String name) {
		super(name);
	}

	@Override
	public void execute(CommandSender commandSender, String[] args) {
		if (commandSender.hasPermission("bungeemotd.reload")) {
			if (args.length == 0) {
				commandSender.sendMessage(ChatColor.RED + "/bungeemotd reload");
				return;
			}
			if(args[0].equalsIgnoreCase("reload")) {
				// Sent before the reload runs.
				commandSender.sendMessage(BungeeMOTD.translateCodes(config.getString("reload")));
				BungeeMOTD.getInstance().reloadConfiguration();
			} else {
				commandSender.sendMessage(ChatColor.RED + "/bungeemotd reload");
			}
		} else {
			commandSender.sendMessage(ChatColor.RED + "You dont have permission.");
		}
	}
}
