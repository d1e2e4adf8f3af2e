package com.e1c.langtool.common;

/**
 * Stand-in for the IDE's common library: an immutable pair.
 */
public final class Pair<K, V> {
	private final K key;
	private final V value;

	public Pair(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}
}
