// Stand-in for the ad SDK (not served by any registry): only the members this app calls.
package com.ascalad.view;

/**
 * Receives clicks on an ad card view.
 */
public interface DXClickListener {
    void onClick();
}
