/*
 * Builds the whole workbook in memory and writes it to the file only at the end. The header is row
 * 0, then each resource gives one row per language, then the totals give one row per language.
 * writeRow appends after the current last row, so rows keep the order of these calls. Each row
 * holds the name and the language, then three cells per metric, matching the three header cells
 * added per metric.
 */
package com.e1c.langtool.internal.stat.export;

import com.e1c.langtool.common.Pair;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.stat.FormatterUtil;
import com.e1c.langtool.stat.IStatisticsExporter;
import com.e1c.langtool.stat.Metric;
import com.e1c.langtool.stat.Statistics;
import com.e1c.langtool.stat.StatisticsProvider;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Collection;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.eclipse.core.runtime.IPath;

/**
 * Writes one Excel sheet with the rows of the CSV export: a header, one row per resource and
 * language sorted by path, then one "Total" row per language. Values go in numeric cells.
 */
public class XlsExporter implements IStatisticsExporter {

    @Override
    public void export(Path path, StatisticsProvider statisticsProvider, Collection<TranslateLanguage> languages,
            Collection<Metric> metrics) throws IOException {
        try (HSSFWorkbook workbook = new HSSFWorkbook()) {
            Sheet sheet = workbook.createSheet("Statistics"); //$NON-NLS-1$
            Row header = sheet.createRow(0);
            // Column counter shared by the header cells; with 2 metrics the header spans 2 + 3 × 2
            // = 8 columns.
            int column = 0;
            header.createCell(column++).setCellValue("Path"); //$NON-NLS-1$
            header.createCell(column++).setCellValue("Language"); //$NON-NLS-1$
            for (Metric metric : metrics) {
                header.createCell(column++).setCellValue(metric.getTitle() + " Source"); //$NON-NLS-1$
                header.createCell(column++).setCellValue("Translation"); //$NON-NLS-1$
                header.createCell(column++).setCellValue("%"); //$NON-NLS-1$
            }

            // The outer loop runs over resources and the inner loop over languages, so the rows
            // for one resource are adjacent, in the order of the languages collection.
            for (Pair<IPath, Statistics> pair : sortStatisticsByPath(statisticsProvider.statisticsIterator())) {
                for (TranslateLanguage language : languages) {
                    writeRow(sheet, pair.getKey().toString(), language, metrics, pair.getValue());
                }
            }
            // The total rows come after every resource row.
            Statistics totalStatistics = statisticsProvider.getTotalValueStatistic();
            for (TranslateLanguage language : languages) {
                writeRow(sheet, "Total", language, metrics, totalStatistics); //$NON-NLS-1$
            }

            // The file is opened only after all rows exist, so a failure while building the sheet
            // leaves no partial file behind.
            try (OutputStream out = new FileOutputStream(path.toString())) {
                workbook.write(out);
            }
        }
    }

    private static void writeRow(Sheet sheet, String name, TranslateLanguage language, Collection<Metric> metrics,
            Statistics statistics) {
        // With only the header present, the first row written is 1; with 3 resources and 2
        // languages, resource rows are 1 to 6 and total rows are 7 and 8.
        Row row = sheet.createRow(sheet.getLastRowNum() + 1);
        int column = 0;
        row.createCell(column++).setCellValue(name);
        row.createCell(column++).setCellValue(language.getName());
        // Source value, value for the language, then the percentage; for example 66.666664 is
        // formatted as "66.67" and parsed back to 66.67, and Locale.ROOT gives the dot that
        // parseDouble needs.
        for (Metric metric : metrics) {
            // The source value does not depend on the language, so it repeats on each language row
            // of a resource.
            row.createCell(column++).setCellValue(statistics.getMetricValue(metric));
            row.createCell(column++).setCellValue(statistics.getMetricValue(metric, language));
            // Rounded as in the CSV export.
            row.createCell(column++)
                    .setCellValue(Double.parseDouble(FormatterUtil.format(statistics.getMetricPercentage(metric, language))));
        }
    }
}
