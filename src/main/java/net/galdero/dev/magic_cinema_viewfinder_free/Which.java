/*
 * getWhich always returns true because nothing changes the private flag.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

public class Which {
    private boolean which = true;
    public static final boolean keepSwitchCameraIcon = true;

    public boolean getWhich() {
        return which;
    }
}
