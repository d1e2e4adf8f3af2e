/*
 * Guice module for this bundle's own classes. The statistics service and the computation engine
 * are bound as singletons, and a single exporter registry is built that maps the CSV, JSON and XLS
 * formats to their exporters.
 */
package com.e1c.langtool.internal.stat;

import com.e1c.langtool.internal.stat.export.CsvExporter;
import com.e1c.langtool.internal.stat.export.ExporterRegistry;
import com.e1c.langtool.internal.stat.export.JsonExporter;
import com.e1c.langtool.internal.stat.export.XlsExporter;
import com.e1c.langtool.stat.ComputerEngine;
import com.e1c.langtool.stat.ExportFormat;
import com.e1c.langtool.stat.IExporterRegistry;
import com.e1c.langtool.stat.StatisticsService;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;

public class ServiceModule extends AbstractModule {

    @Override
    protected void configure() {
        // Singleton scope gives one service per injector, so its per-project maps are shared by
        // every class that injects it.
        bind(StatisticsService.class).to(StatisticsServiceImpl.class).in(Singleton.class);
        bind(ComputerEngine.class).to(ComputerEngineImpl.class).in(Singleton.class);
    }

    @Provides
    @Singleton
    IExporterRegistry provideExporterRegistry(CsvExporter csvExporter, JsonExporter jsonExporter,
            XlsExporter xlsExporter) {
        // Guice creates the three exporters and passes them in; registering them here fixes which
        // exporter handles each format.
        IExporterRegistry registry = new ExporterRegistry();
        registry.registerExporter(ExportFormat.CSV, csvExporter);
        registry.registerExporter(ExportFormat.JSON, jsonExporter);
        registry.registerExporter(ExportFormat.XLS, xlsExporter);
        return registry;
    }
}
