package com.badlogic.gdx.backends.android;

/**
 * Stand-in for libGDX's Android backend configuration; the launcher takes its defaults.
 */
public class AndroidApplicationConfiguration {
}
