package com.taltavik.riextensions.utilities.collections;

import com.taltavik.platform.DictionaryKeyValue;

/**
 * The extension layer's name for a DictionaryKeyValue with typed keys and values.
 */
public class DictionaryKeyValueTyped<K, V> extends DictionaryKeyValue<K, V> {
}
