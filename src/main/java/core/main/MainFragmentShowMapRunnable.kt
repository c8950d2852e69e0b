/*
 * Runnable that puts a fresh MapFragment into the R.id.map container.
 */
package core.main

import androidx.fragment.app.FragmentManager

import map.MapFragment

import net.talrolor.xmap.R

internal class MainFragmentShowMapRunnable(private val fragmentManager: FragmentManager) : Runnable {
    override fun run() {
        // commitAllowingStateLoss lets the replace go through even after state was saved, though
        // the change may be lost on restore.
        fragmentManager
            .beginTransaction()
            .replace(R.id.map, MapFragment())
            .commitAllowingStateLoss()
    }
}
