// Stand-in for DataFixerUpper's MapCodec: a unit codec that always gives the value it holds.
package com.mojang.serialization;

public record MapCodec<A>(A value) {
	public static <A> MapCodec<A> unit(A value) {
		return new MapCodec<>(value);
	}
}
