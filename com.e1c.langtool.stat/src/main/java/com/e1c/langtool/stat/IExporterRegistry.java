package com.e1c.langtool.stat;

/**
 * Each format has at most one exporter. Callers get either a handler or an
 * IllegalArgumentException, never a missing result.
 */
public interface IExporterRegistry {
    /**
     * Adds a file format processor.
     * 
     * @param format   file format
     * @param exporter file format processor
     */
    public void registerExporter(ExportFormat format, IStatisticsExporter exporter);
    
    /**
     * Retrieving the file format processor.
     * 
     * @param format the file format for which to get the processor
     * @return file format handler
     * @throws IllegalArgumentException if the file format is not supported
     */
    public IStatisticsExporter getExporter(ExportFormat format);
}
