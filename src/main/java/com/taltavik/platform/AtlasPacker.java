/*
 * Frees the runtime atlas pages: deallocateStatics disposes Bitmap.packer and nulls it, so a
 * repeated call does nothing.
 */
package com.taltavik.platform;

/**
 * The runtime atlas: Bitmap.packAll packs loose images into Bitmap.packer's pages, which
 * deallocateStatics frees once nothing draws from them.
 */
public class AtlasPacker {

    public static void deallocateStatics() {
        if (Bitmap.packer != null) {
            Bitmap.packer.dispose();
            Bitmap.packer = null;
        }
    }
}
