/*
 * Holds a single compile-time int constant naming one xml entry.
 */
package com.syvano.easyfeedback;

public final class R$xml {
    public static final int provider_paths = 2132082689;

    private R$xml() {
    }
}
