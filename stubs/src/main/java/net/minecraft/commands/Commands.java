// Stand-in for Minecraft's Commands and Brigadier's dispatcher and literal.
package net.minecraft.commands;

import java.util.HashMap;
import java.util.Map;
import java.util.function.ToIntFunction;

public class Commands {
    private final Map<String, ToIntFunction<String>> commands = new HashMap<>();

    public static Literal m_82127_(String name) { return new Literal(name, null); }

    public record Literal(String name, ToIntFunction<String> command) {
        public Literal executes(ToIntFunction<String> command) { return new Literal(name, command); }
    }

    public void register(Literal literal) { commands.put(literal.name, literal.command); }

    public int execute(String name) {
        // Unknown names throw IllegalArgumentException here, where Brigadier throws
        // CommandSyntaxException.
        return commands.getOrDefault(name, unknown -> { throw new IllegalArgumentException("Unknown command: " + unknown); }).applyAsInt(name);
    }
}
