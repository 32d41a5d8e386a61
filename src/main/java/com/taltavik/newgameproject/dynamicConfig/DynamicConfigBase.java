/*
 * Empty abstract base type that declares no fields or methods.
 */
package com.taltavik.newgameproject.dynamicConfig;

public abstract class DynamicConfigBase {

}
