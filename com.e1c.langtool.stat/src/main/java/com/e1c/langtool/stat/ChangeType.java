/*
 * Kinds of statistics change carried by StatisticsChangeEvent: add, update, remove.
 */
package com.e1c.langtool.stat;

public enum ChangeType {
    ADD, UPDATE, REMOVE
}
