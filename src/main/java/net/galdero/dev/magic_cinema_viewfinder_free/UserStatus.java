/*
 * Shared billing state; iabStatus is null until a status arrives.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

import inapppurchases.IabStatusData;

public class UserStatus {
    public static boolean wasIabErrorInit;
    public static IabStatusData iabStatus;
}
