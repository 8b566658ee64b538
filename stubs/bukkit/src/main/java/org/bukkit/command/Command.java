// Stand-in for the Bukkit server (a host that is not rebuilt): a command named in plugin.yml, with its usage and executor.
package org.bukkit.command;

public class Command {
    private final String usage;
    private CommandExecutor executor;

    public Command(String usage) {
        this.usage = usage;
    }

    public String getUsage() { return usage; }
    public CommandExecutor getExecutor() { return executor; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
}
