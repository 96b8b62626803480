/*
 * Empty final class with no fields or methods.
 */
package com.jalbevik.acs.d3.button.config;

public final class ReservedConfigC {
}
