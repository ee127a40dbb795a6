/*
 * Declares an empty package-private class with only a no-argument constructor.
 */
package com.calterex.gaia.android.library;

class GaiaEnumSwitchMap {
    GaiaEnumSwitchMap() {
    }
}
