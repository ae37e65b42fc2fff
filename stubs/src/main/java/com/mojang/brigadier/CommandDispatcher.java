// Stand-in for Brigadier's CommandDispatcher: holds the command tree and runs typed commands.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;

public final class CommandDispatcher<S> {
	private final ArgumentBuilder<S> root = new ArgumentBuilder<>("", null);

	public void register(ArgumentBuilder<S> command) {
		root.then(command);
	}

	public int execute(String input, S source) throws CommandSyntaxException {
		ArgumentBuilder<S> node = root;
		Map<String, Object> arguments = new HashMap<>();
		for (String word : input.trim().split(" +")) {
			node = findChild(node, word, source, arguments);
		}

		if (node.command == null) {
			throw new CommandSyntaxException("Unknown or incomplete command");
		}

		return node.command.run(new CommandContext<>(source, arguments));
	}

	private static <S> ArgumentBuilder<S> findChild(ArgumentBuilder<S> node, String word, S source, Map<String, Object> arguments) throws CommandSyntaxException {
		for (ArgumentBuilder<S> child : node.children) {
			if (!child.requirement.test(source)) {
				continue;
			}

			// An argument child takes the word before any later literal sibling is tried, unlike
			// Brigadier, which prefers a literal that matches the word exactly.
			if (child.type != null) {
				arguments.put(child.name, child.type.parse(word));
				return child;
			}

			if (child.name.equals(word)) {
				return child;
			}
		}

		throw new CommandSyntaxException("Unknown or incomplete command");
	}
}
