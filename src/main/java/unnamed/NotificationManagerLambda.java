/*
 * Lazy initializer of the VPN foreground notification's NotificationManager (kind 4): the system
 * service of the notification's VPN service.
 */
package unnamed;

import com.bytedance.topgo.base.vpn.VpnForegroundNotification;

import kotlin.jvm.functions.Function0;

public final class NotificationManagerLambda implements Function0<Object> {
    public final Object target;
    public final int kind;

    public NotificationManagerLambda(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        return VpnForegroundNotification.getNotificationManager((VpnForegroundNotification) target);
    }
}
