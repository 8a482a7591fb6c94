package com.daldato.common.prefs;

/**
 * Marks the classes that use the provider's extras and method names.
 */
interface NamesAndValues {
}
