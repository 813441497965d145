// Stand-in for the host platform's push-message sender: records each message sent to a page.
package kd.bos.msgjet;

import java.util.ArrayList;
import java.util.List;

public class MsgSender {
    private final List<String[]> sent = new ArrayList<>();

    public synchronized void send(String pageId, String jsonMessage) {
        sent.add(new String[]{pageId, jsonMessage});
    }
}
