/*
 * Defines the app's C2D_MESSAGE permission name as a constant.
 */
package de.PelbeRen.WordDeck;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "de.PelbeRen.WordDeck.permission.C2D_MESSAGE";
    }
}
