/*
 * Exposes a fixed, ordered array of raw resource ids that callers read by index.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

import net.galdero.magicuniversalviewfinder.R;

public class StaticLUTList {

    public static int[] mLut3D = {R.raw.clean_milo, R.raw.vibrant_pro, R.raw.milo_fade, R.raw.intense_milo, R.raw.vivid_pro, R.raw.surat, R.raw.warm_pastel, R.raw.prelui, R.raw.dropblack, R.raw.isabelle, R.raw.super_lut, R.raw.bold_red};
}
