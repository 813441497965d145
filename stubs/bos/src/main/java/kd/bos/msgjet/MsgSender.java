// Stand-in for the host platform's push-message sender: there is no client to push to, so each message is logged.
package kd.bos.msgjet;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class MsgSender {
    private static final Log log = LogFactory.getLog(MsgSender.class);

    public void send(String pageId, String jsonMessage) {
        log.info("push to page {}: {}", pageId, jsonMessage);
    }
}
