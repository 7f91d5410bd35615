/*
 * EventBus event: the server withdrew the MFA push request messageId (answered elsewhere or
 * expired), so an approval screen showing it closes.
 */
package unnamed;

public final class RevokePushEvent {
    public final String messageId;

    public RevokePushEvent(String messageId) {
        this.messageId = messageId;
    }
}
