/*
 * Lets the Eclipse extension registry build extension classes through Guice: the inherited factory
 * asks for a bundle and an injector, both taken from the plugin instance that
 * StatPlugin.getDefault returns.
 */
package com.e1c.langtool.internal.stat;

import com._1c.g5.wiring.AbstractGuiceAwareExecutableExtensionFactory;
import com.google.inject.Injector;

import org.osgi.framework.Bundle;

/**
 * Класс для создания исполняемых расширений через Guice.
 */
public class ExecutableExtensionFactory extends AbstractGuiceAwareExecutableExtensionFactory {

    /**
     * Конструктор.
     */
    public ExecutableExtensionFactory() {
        // Пусто
    }

    @Override
    protected Bundle getBundle() {
        return StatPlugin.getDefault().getBundle();
    }

    @Override
    protected Injector getInjector() {
        return StatPlugin.getDefault().getInjector();
    }

}
