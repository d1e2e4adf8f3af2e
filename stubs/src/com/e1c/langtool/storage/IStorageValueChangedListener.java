package com.e1c.langtool.storage;

/**
 * Stand-in for the IDE's listener to translation storage changes.
 */
@FunctionalInterface
public interface IStorageValueChangedListener {

	void valueChanged(StorageValueChangeEvent event);
}
