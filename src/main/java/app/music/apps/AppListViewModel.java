/*
 * Holds two lists of installed apps, music apps and all the others, for a screen to observe
 * through appLists. The constructor keeps the application's base context and creates a mutable
 * holder that appLists exposes. It then finds or creates a coroutine scope stored under a fixed
 * key and launches RefreshAppsJob in it, passing this view model. AppInfo and AppLists are
 * immutable value types whose constructors reject null fields and whose equality, hash and text
 * form use every field.
 */
package app.music.apps;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.lifecycle.LiveData;

import c.a.c0;
import c.a.p0;
import c.a.r;

import d.b.p.l;
import d.m.t;

import e.o.c.h_2;

import java.util.List;

public final class AppListViewModel extends d.m.a_2 {
    /**
     * Same object as mutableAppLists, typed as LiveData so callers get only the read interface.
     */
    public final LiveData<AppLists> appLists;
    /**
     * Base context of the application, taken once in the constructor.
     */
    public final Context context;
    public final t<AppLists> mutableAppLists;

    /**
     * One app entry: display name, package name and icon.
     */
    public static final class AppInfo {
        public final String appName;
        public final String packageName;
        public final Drawable icon;

        public AppInfo(String appName, String packageName, Drawable icon) {
            // The arguments are checked in order, and the first null one is named to h_2.a before
            // the constructor throws, so no instance ever holds a null field.
            if (appName == null) {
                h_2.a("appName");
                throw null;
            } else if (packageName == null) {
                h_2.a("packageName");
                throw null;
            } else if (icon == null) {
                h_2.a("icon");
                throw null;
            } else {
                this.appName = appName;
                this.packageName = packageName;
                this.icon = icon;
            }
        }

        @Override
        public boolean equals(Object obj) {
            // The same instance is always equal, and any object that is not an AppInfo never is.
            if (this != obj) {
                if (obj instanceof AppInfo) {
                    AppInfo appInfo = (AppInfo) obj;
                    if (h_2.a((Object) this.appName, (Object) appInfo.appName) && h_2.a((Object) this.packageName, (Object) appInfo.packageName) && h_2.a(this.icon, appInfo.icon)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            String appName = this.appName;
            int i = 0;
            // With field hashes a, p and i the result is (a*31 + p)*31 + i, wrapping on int
            // overflow; a null field would count as 0.
            int result = (appName != null ? appName.hashCode() : 0) * 31;
            String packageName = this.packageName;
            result = (result + (packageName != null ? packageName.hashCode() : 0)) * 31;
            Drawable icon = this.icon;
            if (icon != null) {
                i = icon.hashCode();
            }
            return result + i;
        }

        @Override
        public String toString() {
            // The text has the form AppInfo(appName=..., packageName=..., icon=...), with the icon
            // shown through its own toString.
            StringBuilder builder = a.b.b.a.a_2.a("AppInfo(appName=");
            builder.append(this.appName);
            builder.append(", packageName=");
            builder.append(this.packageName);
            builder.append(", icon=");
            builder.append(this.icon);
            builder.append(")");
            return builder.toString();
        }
    }

    /**
     * The music apps and the other apps; both lists are stored exactly as passed, not copied.
     */
    public static final class AppLists {
        public final List<AppInfo> music;
        public final List<AppInfo> other;

        public AppLists(List<AppInfo> music, List<AppInfo> other) {
            if (music == null) {
                h_2.a("music");
                throw null;
            } else if (other == null) {
                h_2.a("other");
                throw null;
            } else {
                this.music = music;
                this.other = other;
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof AppLists) {
                    AppLists appLists = (AppLists) obj;
                    if (h_2.a(this.music, appLists.music) && h_2.a(this.other, appLists.other)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            List<AppInfo> music = this.music;
            int i = 0;
            // The result is music hash * 31 + other hash, wrapping on int overflow.
            int result = (music != null ? music.hashCode() : 0) * 31;
            List<AppInfo> other = this.other;
            if (other != null) {
                i = other.hashCode();
            }
            return result + i;
        }

        @Override
        public String toString() {
            StringBuilder builder = a.b.b.a.a_2.a("AppLists(music=");
            builder.append(this.music);
            builder.append(", other=");
            builder.append(this.other);
            builder.append(")");
            return builder.toString();
        }
    }

    public AppListViewModel(Application application) {
        super(application);
        if (application != null) {
            this.context = application.getBaseContext();
            this.mutableAppLists = new t<>();
            this.appLists = this.mutableAppLists;
            // reuse the view model's coroutine scope, creating it on first use
            r scope = (r) a("androidx.lifecycle.ViewModelCoroutineScope.JOB_KEY");
            if (scope == null) {
                scope = (r) a("androidx.lifecycle.ViewModelCoroutineScope.JOB_KEY",
                        new d.m.c_2(l.a((p0) null, 1).plus(c0.a().e())));
            }
            // The refresh starts from the constructor, so it begins as soon as the view model is
            // created.
            l.a(scope, null, null, new RefreshAppsJob(this, null), 3, null);
            return;
        }
        // Reached only when application is null.
        h_2.a("application");
        throw null;
    }

    public final LiveData<AppLists> getAppLists() {
        return this.appLists;
    }
}
