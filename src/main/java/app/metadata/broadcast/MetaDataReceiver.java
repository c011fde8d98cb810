/*
 * Routes player broadcasts to a PlaybackListener. The constructor indexes every Broadcaster in
 * PlayerBroadcasters by its intent actions. For each incoming intent, receiver finds the handler
 * for its action and forwards the resulting MetaData to listener, which is read fresh on every
 * broadcast. unregister removes receiver from a Context.
 */
package app.metadata.broadcast;

import app.visual.metadata.MetaData;
import app.visual.metadata.PlaybackListener;
import app.visual.metadata.StateListener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

import timber.log.Timber;
import java.util.Objects;

/**
 * MetaData reader that uses broadcasts sent by music players to determine what is playing.
 */
public final class MetaDataReceiver implements StateListener {

    public final Map<String, Broadcaster> broadcastersByAction = new LinkedHashMap<>();

    public PlaybackListener listener;

    public MetaDataReceiver() {
        // A later entry overwrites an earlier one on a shared action: two table entries use the
        // same two action strings, so those actions map to the one listed last.
        for (Broadcaster broadcaster : PlayerBroadcasters.broadcasters) {
            for (String action : broadcaster.intentActions) {
                broadcastersByAction.put(action, broadcaster);
            }
        }
    }

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = null;
            Objects.requireNonNull(context);
            if (intent != null) {
                action = intent.getAction();
            }
            if (action != null) {
                Broadcaster handler = broadcastersByAction.get(action);
                if (handler != null) {
                    try {
                        MetaData metaData = handler.handleIntent(action, intent, context);
                        // A null result never reaches the listener. It is only logged below. The
                        // empty result tells the listener that playback stopped.
                        if (metaData != null) {
                            Timber.d(handler.broadcasterName + " broadcast " + metaData);
                            // Read once into a local, so the null check and the call see the same
                            // listener.
                            PlaybackListener listener = MetaDataReceiver.this.listener;
                            if (listener != null) {
                                listener.setMetaData(metaData);
                                return;
                            }
                            Timber.w("No meta data listener is registered.");
                            return;
                        }
                        Timber.i("Received broadcast that did not resolve to new meta data by handler: " + intent);

                    } catch (Exception e) {
                        Timber.e(e, "Exception was thrown when handling intent:");
                        Timber.w(e.toString());
                    }
                } else {
                    Timber.w("No handler found for intent " + intent);
                }
            }
        }
    };

    public final void unregister(Context context) {
        Objects.requireNonNull(context);
        Timber.i("Unregistering meta data interpreters.");
        // unregisterReceiver throws when receiver is not registered; the exception is swallowed,
        // so calling this twice or before registration has no further effect.
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception unused) {
        }
    }

    /**
     * Required by StateListener; volume plays no part in reading broadcasts, so nothing happens
     * here.
     */
    @Override
    public void setVolume(float volume) {
    }

}
