// Stand-in for Brigadier's IntegerArgumentType: a whole number argument within bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class IntegerArgumentType {
	private final int minimum;
	private final int maximum;

	private IntegerArgumentType(int minimum, int maximum) {
		this.minimum = minimum;
		this.maximum = maximum;
	}

	public static IntegerArgumentType integer() {
		return integer(Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	public static IntegerArgumentType integer(int minimum, int maximum) {
		return new IntegerArgumentType(minimum, maximum);
	}

	public static int getInteger(CommandContext<?> context, String name) {
		return context.getArgument(name, Integer.class);
	}

	/**
	 * Brigadier's parse reads from a StringReader; this stub parses one whole word and reports
	 * "Expected integer" for anything that is not a number.
	 */
	public int parse(String word) throws CommandSyntaxException {
		int value;
		try {
			value = Integer.parseInt(word);
		} catch (NumberFormatException notANumber) {
			throw new CommandSyntaxException("Expected integer, found " + word);
		}

		if (value < minimum) {
			throw new CommandSyntaxException("Integer must not be less than " + minimum + ", found " + value);
		}

		if (value > maximum) {
			throw new CommandSyntaxException("Integer must not be more than " + maximum + ", found " + value);
		}

		return value;
	}
}
