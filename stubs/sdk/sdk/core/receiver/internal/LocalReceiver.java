/*
 * Stand-in for the vendor SDK's in-app broadcast receiver base (renamed package, not public): a
 * BroadcastReceiver the app registers as not exported (unnamed.NotificationHelper).
 */
package sdk.core.receiver.internal;

import android.content.BroadcastReceiver;

public abstract class LocalReceiver extends BroadcastReceiver {
}
