/*
 * Maps each export format to its exporter in a ConcurrentHashMap, so registration and lookup can
 * run on different threads. A later registration for the same format replaces the earlier one.
 */
package com.e1c.langtool.internal.stat.export;

import com.e1c.langtool.stat.ExportFormat;
import com.e1c.langtool.stat.IExporterRegistry;
import com.e1c.langtool.stat.IStatisticsExporter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ExporterRegistry implements IExporterRegistry {
    private final Map<ExportFormat, IStatisticsExporter> exporters = new ConcurrentHashMap<>();

    @Override
    public void registerExporter(ExportFormat format, IStatisticsExporter exporter) {
        exporters.put(format, exporter);
    }

    @Override
    public IStatisticsExporter getExporter(ExportFormat format) {
        // An unregistered format fails with IllegalArgumentException rather than returning null.
        if (!exporters.containsKey(format)) {
            throw new IllegalArgumentException("Unsupported file format: " + format); //$NON-NLS-1$
        }
        return exporters.get(format);
    }
}
