package com.e1c.langtool.stat;

import com.e1c.langtool.common.Pair;
import com.e1c.langtool.platform.TranslateLanguage;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.eclipse.core.runtime.IPath;

/**
 * Column order and key order follow the iteration order of the languages and metrics collections
 * passed to export.
 */
public interface IStatisticsExporter {

    /**
     * Exports data to the specified file.
     *
     * @param path               Export file path.
     * @param statisticsProvider Data provider to export.
     * @param languages          Languages to export.
     * @param metrics            Metrics to export.
     * @throws IOException If there is an I/O error.
     */
    void export(Path path, StatisticsProvider statisticsProvider, Collection<TranslateLanguage> languages,
            Collection<Metric> metrics)
            throws IOException;

    /**
     * Consumes the iterator, which cannot be reused afterwards. Sorting compares path strings by
     * UTF-16 code units, so "src/Z" comes before "src/a" and "a/b10" before "a/b2".
     */
    default List<Pair<IPath, Statistics>> sortStatisticsByPath(Iterator<Pair<IPath, Statistics>> iterator) {
        // The stream is sequential and ordered, so entries with equal path strings keep their
        // iterator order.
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(iterator, Spliterator.ORDERED), false)
                .sorted(Comparator.comparing(pair -> pair.getKey().toString()))
                .collect(Collectors.toList());
    }

}
