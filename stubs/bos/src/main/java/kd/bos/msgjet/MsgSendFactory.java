// Stand-in for the host platform's push-message factory: one in-memory sender.
package kd.bos.msgjet;

public class MsgSendFactory {
    private static final MsgSender SENDER = new MsgSender();

    private MsgSendFactory() {
    }

    public static MsgSender getSender() {
        return SENDER;
    }
}
