/*
 * Map decoration image whose visibility is recomputed every update from build type, ad blocking,
 * video availability and the map's "data" property.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;

class DecorationImageADDOWNLOAD extends DecorationImage {
    /**
     * Re-entrancy guard: a nested _deallocateClass call made during the super call returns at
     * once.
     */
    public boolean isDeallocating = false;
    public String adState;

    public DecorationImageADDOWNLOAD(EntityMapInfo eme) {
        super(eme);
        // Must be non-null: update calls contains on it whenever the build is not a debug build
        // and ads are not blocked.
        adState = eme.properties.get("data");
    }

    public void _deallocateClass() {

        if (isDeallocating) return;
        isDeallocating = true;

        super._deallocateClass();
        isDeallocating = false;
    }


    public void update() {

        super.update();
        if (Game.debugBuild) {
            hide = true;
            setVisible(!hide);
        } else {
            if (Game.adsBlocked) {
                hide = true;
                setVisible(!hide);
            } else {
                // "adDownloaded" is tested first, so a state containing both markers follows this
                // branch; with a video available, hide becomes false and the image shows.
                if (adState.contains("adDownloaded")) {
                    if (Game.isVideoAvailable()) {
                        hide = false;
                    } else {
                        hide = true;
                    }
                    setVisible(!hide);
                } else if (adState.contains("adDownloading")) {
                    if (!Game.isVideoAvailable()) {
                        hide = false;
                    } else {
                        hide = true;
                    }
                    setVisible(!hide);
                }
            }
        }

    }


}
