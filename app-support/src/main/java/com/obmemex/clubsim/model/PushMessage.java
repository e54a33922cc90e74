/*
 * Holds a message-service reply as private fields with getters only; no code here assigns them, so
 * a freshly constructed instance returns 0 and nulls.
 */
package com.obmemex.clubsim.model;

import java.io.Serializable;

/** A message-service answer: code 0 is success; entry is a SIM's LianLian status, info a message. */
public class PushMessage {
    private int code;
    private MessageInfo entry;
    private MessageInfo info;

    public int getCode() {
        return code;
    }

    public MessageInfo getEntry() {
        return entry;
    }

    public MessageInfo getInfo() {
        return info;
    }

    /**
     * Serializable, unlike the outer class, so an entry or info can be put in an Intent extra by
     * itself.
     */
    public static class MessageInfo implements Serializable {
        private String status;
        private int count;
        private String receiver;

        public String getStatus() {
            return status;
        }

        public int getCount() {
            return count;
        }

        public String getReceiver() {
            return receiver;
        }
    }
}
