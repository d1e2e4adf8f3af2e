package com.e1c.langtool.stat;

/**
 * Used as a fold, with each result passed back as firstValue. With a summing rule, values 3, 4 and
 * 5 give 7, then 12.
 */
@FunctionalInterface
public interface GroupingRule {
    /**
     * Applies grouping rules to calculate a metric value.
     *
     * @param firstValue  current value or sum of accumulated values
     * @param secondValue metric value for the next resource
     * @return new value after applying grouping rules
     */
    int apply(int firstValue, int secondValue);
}
