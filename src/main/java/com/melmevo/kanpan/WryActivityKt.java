/*
 * Empty final class with no members, state or behaviour.
 */
package com.melmevo.kanpan;

public final class WryActivityKt {
}
