package com.e1c.langtool.storage;

/**
 * Stand-in for the IDE's translation storage provider; only its storage types are used.
 */
public interface ITranslationStorageProvider {

	interface Storage {

		/**
		 * Kinds of storage to read from; none given means all. The stand-in has a single storage, so
		 * it names no kinds.
		 */
		enum Type {
		}
	}
}
