package com.e1c.langtool.internal.stat;

import com.e1c.langtool.stat.GroupingRule;

/**
 * Типовые варианты объединения значений метрик в дочерних группах в значение метрики родительской
 * группы.
 */
public enum GroupingMetrics implements GroupingRule {
    /**
     * Сумма значений всех дочерних групп.
     */
    ADD {
        // Rules combine two values at a time and are folded over the children; for example, ADD
        // over 3, 5 and 2 gives 10.
        @Override
        public int apply(int value1, int value2) {
            // Plain int addition; totals past Integer.MAX_VALUE wrap to negative.
            return value1 + value2;
        }
    },
    /**
     * Максимальное значения среди всех дочерних групп.
     */
    MAX {
        @Override
        public int apply(int value1, int value2) {
            return Math.max(value1, value2);
        }
    },
    /**
     * Минимальное значения среди всех дочерних групп.
     */
    MIN {
        @Override
        public int apply(int value1, int value2) {
            return Math.min(value1, value2);
        }
    }
}
