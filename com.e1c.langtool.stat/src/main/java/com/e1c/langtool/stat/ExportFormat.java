/*
 * Export file formats, used as keys for exporter lookup in IExporterRegistry.
 */
package com.e1c.langtool.stat;

public enum ExportFormat {
    CSV, JSON, XLS
}
