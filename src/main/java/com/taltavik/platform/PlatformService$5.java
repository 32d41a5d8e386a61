/*
 * Runnable whose only effect is writing PRINT to the debug log.
 */
package com.taltavik.platform;

import com.taltavik.debug.Debug;

class PlatformService$5 implements Runnable {

    @Override
    public void run() {
        Debug.log("PRINT");
    }
}
