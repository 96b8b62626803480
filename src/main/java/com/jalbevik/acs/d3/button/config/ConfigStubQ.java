/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.jalbevik.acs.d3.button.config;

public final class ConfigStubQ {
}
