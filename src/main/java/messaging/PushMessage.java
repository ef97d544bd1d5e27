/*
 * Immutable record of one received push message. The constructor copies every argument into a
 * field and fixes os and event to constants.
 */
package messaging;

/** Push message details. */
public final class PushMessage {
  public final String messageId;
  public final OsType os;

  public final MessageType type;
  public final int priority;
  public final int ttl;
  public final String collapseKey;
  public final String senderId;

  public final String data;

  public final String title;
  public final String body;

  public final String topic;

  public final MessageEvent event;

  /**
   * Sending time as a long, passed through as given.
   */
  public final long sentTime;

  public PushMessage(long sentTime, String collapseKey, String body, MessageType type,
      String title, String topic, int priority, int ttl, String senderId,
      String messageId, String data) {
    // always reported as a delivered message from Android
    this.os = OsType.ANDROID;
    this.event = MessageEvent.MESSAGE_DELIVERED;

    this.sentTime = sentTime;
    this.topic = topic;
    this.collapseKey = collapseKey;
    this.type = type;
    this.title = title;
    this.body = body;
    this.priority = priority;
    this.ttl = ttl;
    this.data = data;
    this.senderId = senderId;
    this.messageId = messageId;
  }
}
