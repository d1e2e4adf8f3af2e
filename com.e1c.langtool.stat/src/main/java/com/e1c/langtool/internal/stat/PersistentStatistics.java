package com.e1c.langtool.internal.stat;

import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.stat.Metric;
import com.e1c.langtool.stat.Statistics;

import java.util.Map;
import java.util.Objects;

/**
 * Статистика из сохраненной в базе данных.
 */
public class PersistentStatistics implements Statistics {
    //language=Markdown
    /**
     * Значения единых для всех языков метрик, в разрезе метрик.
     * <pre>{@code
     *  | metric code |  value  |
     *  |-------------|---------|
     *  |   10.1.1    |   0     |
     *  |   10.1.1    |   0     |
     * }</pre>
     */
    private Map<String, Integer> baseValues;
    //language=Markdown
    /**
     * Значения метрик (зависящих от языка), в разрезе языка и метрики.
     * <pre>{@code
     *  |              |ru               |en          |
     *  |--------------|-----------------|------------|
     *  |metric code   |     value       |  value     |
     *  |      10.1.1  |      0          |  0         |
     *  |      10.1.2  |      0          |  0         |
     *  |      10.1.3  |      0          |  0         |
     * }</pre>
     */
    private Map<String, Map<String, Integer>> values;
    //language=Markdown
    /**
     * Процентное соотношение метрик заполнено/пусто.
     * <pre>{@code
     *  | language    |  value          | value      |
     *  |-------------|-----------------|------------|
     *  | ru          |      0.0f       |  0.0f      |
     *  | en          |      0.0f       |  0.0f      |
     * }</pre>
     */
    private Map<String, Map<String, Float>> percentage;

    /**
     * Инициализирует статистику из сохраненной в базе данных.
     * 
     * @param baseValues
     *            {@link #baseValues значения единых для всех языков метрик}, в разрезе метрик
     * @param values
     *            {@link #values Значения метрик (зависящих от языка)}, в разрезе языка и метрики
     * @param percentage
     *            {@link #percentage Процентное соотношение метрик заполнено/пусто}
     */
    public PersistentStatistics(Map<String, Integer> baseValues, Map<String, Map<String, Integer>> values,
            Map<String, Map<String, Float>> percentage) {
        // All three maps are required, and they are kept as passed in without copying.
        this.baseValues = Objects.requireNonNull(baseValues);
        this.values = Objects.requireNonNull(values);
        this.percentage = Objects.requireNonNull(percentage);
    }

    @Override
    public int getMetricValue(Metric metric) {
        // A metric absent from the stored values reads as 0, not as an error.
        return baseValues.getOrDefault(metric.getID(), 0);
    }

    @Override
    public int getMetricValue(Metric metric, TranslateLanguage language) {
        // Looked up by metric ID first, then by language code; if either is missing the result is
        // 0. For example, {"10.1.1": {"ru": 5}} gives 5 for ru and 0 for en.
        return values.getOrDefault(metric.getID(), Map.of()).getOrDefault(language.getLanguageCode(), 0);
    }

    @Override
    public float getMetricPercentage(Metric metric, TranslateLanguage language) {
        // Same metric-then-language lookup as the values; a missing entry gives 0f.
        return percentage.getOrDefault(metric.getID(), Map.of()).getOrDefault(language.getLanguageCode(), 0f);
    }

}
