// Stand-in for Fabric API's ClientCommandManager: node builders for client commands, the client's dispatcher, and
// host hooks to fire command registration, run a typed command line and complete one.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.List;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_7157;

public class ClientCommandManager {
    private static CommandDispatcher<FabricClientCommandSource> activeDispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<FabricClientCommandSource, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static CommandDispatcher<FabricClientCommandSource> getActiveDispatcher() {
        return activeDispatcher;
    }

    /** Host hook (on joining a world): a fresh dispatcher filled by firing ClientCommandRegistrationCallback.EVENT. */
    public static CommandDispatcher<FabricClientCommandSource> registerCommands(class_7157 registryAccess) {
        activeDispatcher = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(activeDispatcher, registryAccess);
        return activeDispatcher;
    }

    /** Host/test hook: runs a typed client command line (with or without '/') as the client's player. */
    public static int executeCommand(String line) throws CommandSyntaxException {
        return activeDispatcher.execute(line, new ClientSource(class_310.method_1551()));
    }

    /** Host/test hook: tab completions for the last word of a partly typed command line. */
    public static List<String> completeCommand(String partialLine) {
        return activeDispatcher.getCompletionSuggestions(partialLine, new ClientSource(class_310.method_1551())).join().getList();
    }

    private record ClientSource(class_310 client) implements FabricClientCommandSource {
        @Override
        public void sendFeedback(class_2561 message) {
            if (client != null && client.field_1724 != null) {
                client.field_1724.method_43496(message);
            }
        }

        @Override
        public void sendError(class_2561 message) {
            // Shown exactly like feedback, while Fabric API shows errors in red.
            sendFeedback(message);
        }
    }
}
