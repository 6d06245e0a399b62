// Stand-in for Brigadier's CommandDispatcher: runs a typed line, one word a node, against the registered tree,
// and completes a partly typed line. Nodes the source fails the requirement of are not seen.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        // Splitting on single spaces means no argument can span words or quotes, unlike
        // Brigadier's reader.
        ArgumentBuilder<S, ?> node = walk(Arrays.asList(input.split(" ", -1)), context);
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(context);
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        List<String> words = Arrays.asList(input.split(" ", -1));
        CommandContext<S> context = new CommandContext<>(source);
        ArgumentBuilder<S, ?> node = walk(words.subList(0, words.size() - 1), context);
        SuggestionsBuilder builder = new SuggestionsBuilder(words.get(words.size() - 1));
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child.getRequirement().test(source)) {
                child.listSuggestions(context, builder);
            }
        }
        return builder.buildFuture();
    }

    private ArgumentBuilder<S, ?> walk(List<String> words, CommandContext<S> context) throws CommandSyntaxException {
        ArgumentBuilder<S, ?> node = root;
        for (String word : words) {
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException error = new CommandSyntaxException("Incorrect argument for command: " + word);
            // Children are tried in registration order, the first that takes the word wins, and
            // only the last parse error is kept. Brigadier instead lets a matching literal shut
            // out argument siblings.
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                if (next == null && child.getRequirement().test(context.getSource())) {
                    try {
                        next = child.parse(word, context) ? child : null;
                    } catch (CommandSyntaxException exception) {
                        error = exception;
                    }
                }
            }
            if (next == null) {
                throw error;
            }
            node = next;
        }
        return node;
    }
}
