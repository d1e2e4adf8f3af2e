/*
 * Writes statistics to a UTF-8 CSV file with a header row, then one row per resource path and
 * language, then one Total row per language. Resource entries are read from the provider's
 * iterator and sorted by path text with the interface's default sortStatisticsByPath. Each metric
 * adds three columns: the source value, the translated value for the row's language, and the
 * formatted percentage. Path, language and metric-title text goes through quote before it is
 * written.
 */
package com.e1c.langtool.internal.stat.export;

import com.e1c.langtool.common.Pair;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.stat.FormatterUtil;
import com.e1c.langtool.stat.IStatisticsExporter;
import com.e1c.langtool.stat.Metric;
import com.e1c.langtool.stat.Statistics;
import com.e1c.langtool.stat.StatisticsProvider;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IPath;

public class CsvExporter implements IStatisticsExporter {
    /**
     * The comma separates fields, and quote checks each field against it, so changing it also
     * changes which fields get quoted.
     */
    private static final String DELIMITER = ","; //$NON-NLS-1$

    @Override
    public void export(Path path, StatisticsProvider statisticsProvider, Collection<TranslateLanguage> languages,
            Collection<Metric> metrics) throws IOException {
        // The total statistics are read once, before the file is opened, and are used only for the
        // Total rows at the end.
        Statistics totalStatistics = statisticsProvider.getTotalValueStatistic();

        // Try-with-resources closes the writer and flushes its buffer even when a write throws.
        // FileOutputStream replaces the contents of an existing file.
        try (BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(path.toString()), StandardCharsets.UTF_8))) {
            // Writing the header
            writer.write("Path" + DELIMITER + "Language"); //$NON-NLS-1$ //$NON-NLS-2$
            for (Metric metric : metrics) {
                // Each metric adds three header columns, matching the three values that every data
                // row appends per metric. For example, metrics A and B give Path,Language,A
                // Source,Translation,%,B Source,Translation,%.
                writer.write(DELIMITER + quote(metric.getTitle() + " Source")); //$NON-NLS-1$
                writer.write(DELIMITER + "Translation"); //$NON-NLS-1$
                writer.write(DELIMITER + "%"); //$NON-NLS-1$
            }
            writer.newLine();

            // All entries are collected into memory and sorted by path string, so the row order
            // does not depend on the iterator's order.
            List<Pair<IPath, Statistics>> sortedPairs = sortStatisticsByPath(statisticsProvider.statisticsIterator());
            for (Pair<IPath, Statistics> pair : sortedPairs) {
                IPath resourcePath = pair.getKey();
                Statistics statistics = pair.getValue();
                // Each resource produces one row per language, grouped by resource, so 3 resources
                // and 2 languages give 6 rows.
                for (TranslateLanguage language : languages) {
                    String languageName = language.getName();

                    // The path and language name are quoted because they are free text; the metric
                    // values that follow are written as plain numbers.
                    StringBuilder csvLine = new StringBuilder(quote(resourcePath.toString()));
                    csvLine.append(DELIMITER);
                    csvLine.append(quote(languageName));

                    // Adding the values for each metric
                    for (Metric metric : metrics) {
                        int sourceValue = statistics.getMetricValue(metric);
                        int translatedValue = statistics.getMetricValue(metric, language);
                        // Only the percentage goes through FormatterUtil.format; the two counts
                        // use the default int text.
                        float percentTranslatedValue = statistics.getMetricPercentage(metric, language);
                        csvLine.append(DELIMITER).append(sourceValue);
                        csvLine.append(DELIMITER).append(translatedValue);
                        csvLine.append(DELIMITER).append(FormatterUtil.format(percentTranslatedValue));
                    }

                    // Writing a row for the resource
                    writer.write(csvLine.toString());
                    writer.newLine();
                }
            }

            // The Total rows come after all resource rows and use the same column layout, with the
            // literal Total in the Path column.
            for (TranslateLanguage language : languages) {
                // Getting metric values for the total row
                StringBuilder totalCsvLine = new StringBuilder("Total"); //$NON-NLS-1$
                totalCsvLine.append(DELIMITER);
                totalCsvLine.append(quote(language.getName()));

                for (Metric metric : metrics) {
                    int sourceValue = totalStatistics.getMetricValue(metric);
                    int translatedValue = totalStatistics.getMetricValue(metric, language);
                    float percentTranslatedValue = totalStatistics.getMetricPercentage(metric, language);
                    totalCsvLine.append(DELIMITER).append(sourceValue);
                    totalCsvLine.append(DELIMITER).append(translatedValue);
                    totalCsvLine.append(DELIMITER).append(FormatterUtil.format(percentTranslatedValue));
                }
                // Writing the Total row
                writer.write(totalCsvLine.toString());
                writer.newLine();
            }
        }
    }

    /**
     * A field holding the delimiter, a quote or a line break is put in quotes, with each quote
     * doubled; any other field is written as it is.
     */
    private static String quote(String field) {
        if (field.contains(DELIMITER) || field.contains("\"") || field.contains("\n") || field.contains("\r")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            // A quote inside the field is doubled and the whole field is wrapped, so a"b becomes
            // "a""b" and a,b becomes "a,b".
            return '"' + field.replace("\"", "\"\"") + '"'; //$NON-NLS-1$ //$NON-NLS-2$
        }
        return field;
    }
}
