/*
 * Computes one metric from a collection of translation keys in a project: a base value, and a
 * translated value for a given language.
 */
package com.e1c.langtool.stat;

import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.platform.TranslateLanguage;

import java.util.Collection;

import org.eclipse.core.resources.IProject;

public interface StatisticsComputer {

    Metric getMetric();

    int computeBaseValue(IProject project, Collection<ContextTranslationKey> keys);

    int computeTranslatedValue(IProject project, Collection<ContextTranslationKey> keys, TranslateLanguage language);

}
