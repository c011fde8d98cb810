/*
 * Loads the installed packages that have a launch intent on Dispatchers.Default and splits them
 * into music players and all other apps. It sorts each list by label, ignoring case, and posts
 * both lists together as one AppLists to mutableAppLists. A package counts as a music player when
 * it is in MUSIC_PACKAGES or matches the package resolved from the API_COMMAND service intent. The
 * lookup result is read from and written back to l.z_2 and l.A, so once l.z_2 is set a later run
 * skips resolveService.
 */
package app.music.apps

import android.content.ComponentName
import android.content.Intent
import android.util.Log
import d.b.p.l
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

private suspend fun MusicPackagesViewModel.refreshAppsData() {
    val pm = context.packageManager
    val allApps = ArrayList<AppInfo>()
    val theOthers = ArrayList<AppInfo>()

    withContext(Dispatchers.Default) {
        val packages = pm.getInstalledPackages(0)
        // Yields after the package query, so a cancelled refresh stops before any per-package
        // work.
        yield()

        var count = 10
        // Poweramp's package name, resolved once from its API service and cached
        var poweramp: String? = l.z_2
        if (poweramp == null) {
            var component: ComponentName? = l.A
            if (component == null) {
                // If the service cannot be resolved or the call throws, component and poweramp
                // stay null, and only MUSIC_PACKAGES decides the split.
                try {
                    val info = context.packageManager.resolveService(Intent("com.maxmpz.audioplayer.API_COMMAND"), 0)
                    val serviceInfo = info?.serviceInfo
                    if (serviceInfo != null) {
                        component = ComponentName(serviceInfo.packageName, serviceInfo.name)
                        l.A = component
                    }
                } catch (e: Throwable) {
                    Log.e("PowerampAPIHelper", "", e)
                }
            }
            if (component != null) {
                poweramp = component.packageName
                l.z_2 = poweramp
            }
        }
        for (pack in packages) {
            // The pre-decrement from 10 yields once every 10 packages, so a long list can be
            // cancelled or share its thread.
            if (--count <= 0) {
                yield()
                count = 10
            }

            if (pack.packageName == "com.example.audioglow") continue

            // Packages without a launch intent are dropped before their label and icon are loaded.
            if (pm.getLaunchIntentForPackage(pack.packageName) != null) {
                val appInfo = AppInfo(
                    appName = pack.applicationInfo.loadLabel(pm).toString(),
                    packageName = pack.packageName,
                    icon = pack.applicationInfo.loadIcon(pm)
                )

                if (!MusicAppPackages.MUSIC_PACKAGES.contains(appInfo.packageName) && appInfo.packageName != poweramp) {
                    theOthers.add(appInfo)
                } else {
                    allApps.add(appInfo)
                }
            }
        }

        allApps.sortWith(LabelComparator(String.CASE_INSENSITIVE_ORDER))
        theOthers.sortWith(LabelComparator(String.CASE_INSENSITIVE_ORDER))
    }

    // Runs after withContext returns, so both lists are complete when handed off. postValue may be
    // called off the main thread.
    mutableAppLists.postValue(AppLists(allApps, theOthers))
}
