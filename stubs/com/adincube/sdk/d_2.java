// Stand-in for the AdinCube ads SDK (not served): the rewarded video listener.
package com.adincube.sdk;

public class d_2 {
    /** The rewarded video was watched to the end. */
    public void c() {
    }

    /** The rewarded video failed, with the reason. */
    public void b(String error) {
    }
}
