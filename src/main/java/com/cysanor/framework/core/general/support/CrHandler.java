/*
 * A Handler that can be paused. While paused, each delivered message is copied into messageStorage
 * instead of being handled, and resume() resends the stored copies in arrival order, then clears
 * them. stop() removes every pending message and callback from the queue.
 */
package com.cysanor.framework.core.general.support;

import android.os.Handler;
import android.os.Message;

import java.util.Vector;

@Deprecated
public class CrHandler extends Handler {

    private final Vector<Message> messageStorage = new Vector<>();
    private boolean paused;

    public CrHandler() {
        super();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        // Resent messages join the back of the queue, so they are handled after any messages
        // already waiting.
        for (Message message : messageStorage) {
            sendMessage(message);
        }
        messageStorage.clear();
    }


    public void stop() {
        removeCallbacksAndMessages(null);
    }

    @Override
    public void handleMessage(Message msg) {
        if (paused) {

            // The message is copied because the looper recycles msg once handleMessage returns,
            // which would reuse a stored original.
            Message message = new Message();
            message.copyFrom(msg);

            messageStorage.add(message);
        } else {
            super.handleMessage(msg);
        }
    }
}
