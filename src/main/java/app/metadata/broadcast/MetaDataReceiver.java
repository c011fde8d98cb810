package app.metadata.broadcast;

import app.visual.metadata.MetaData;
import app.visual.metadata.PlaybackListener;
import app.visual.metadata.StateListener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;


import java.util.LinkedHashMap;
import java.util.Map;

/**
 * MetaData reader that uses broadcasts sent by music players to determine what is playing.
 */
public final class MetaDataReceiver implements StateListener {

    /**
     * Filled once from PlayerBroadcasters in array order. put overwrites, so an action listed
     * twice maps to the later broadcaster.
     */
    public final Map<String, Broadcaster> broadcastersByAction = new LinkedHashMap<>();

    public PlaybackListener listener;

    public MetaDataReceiver() {
        for (Broadcaster broadcaster : PlayerBroadcasters.broadcasters) {
            for (String action : broadcaster.intentActions) {
                broadcastersByAction.put(action, broadcaster);
            }
        }
    }

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent that is null or has no action is dropped without logging.
            String action = null;
            if (context == null) {
                throw null;
            }
            if (intent != null) {
                action = intent.getAction();
            }
            if (action != null) {
                Broadcaster handler = broadcastersByAction.get(action);
                if (handler != null) {
                    // Any handler exception is logged and swallowed, so one malformed broadcast
                    // cannot escape onReceive.
                    try {
                        MetaData metaData = handler.handleIntent(action, intent, context);
                        // A null result never reaches the listener. It is only logged below. The
                        // empty result tells the listener that playback stopped.
                        if (metaData != null) {
                            Object[] objArr = new Object[0];
                            timber.log.Timber.d(handler.broadcasterName + " broadcast " + metaData, objArr);
                            PlaybackListener listener = MetaDataReceiver.this.listener;
                            if (listener != null) {
                                listener.setMetaData(metaData);
                                return;
                            }
                            Object[] objArr2 = new Object[0];
                            timber.log.Timber.w("No meta data listener is registered.", objArr2);
                            return;
                        }
                        String str2 = "Received broadcast that did not resolve to new meta data by handler: " + intent;
                        Object[] objArr3 = new Object[0];
                        timber.log.Timber.i(str2, objArr3);

                    } catch (Exception e) {
                        Object[] objArr4 = new Object[0];
                        timber.log.Timber.e(e, "Exception was thrown when handling intent:", objArr4);
                        String simpleName = e.toString();
                        Object[] objArr5 = new Object[0];
                        timber.log.Timber.w(simpleName, objArr5);
                    }
                } else {
                    String str3 = "No handler found for intent " + intent;
                    Object[] objArr6 = new Object[0];
                    timber.log.Timber.w(str3, objArr6);
                }
            }
        }
    };

    public final void unregister(Context context) {
        if (context == null) {
            throw null;
        }
        Object[] args = new Object[0];
        timber.log.Timber.i("Unregistering meta data interpreters.", args);
        // unregisterReceiver throws when the receiver is not registered. Swallowing that lets
        // unregister run more than once, or before registration.
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception unused) {
        }
    }

    /**
     * This reader has no use for volume.
     */
    @Override
    public void setVolume(float volume) {
    }

}
