/*
 * Holds a push-list reply: a list of items, each exposing only its id; no code here assigns the
 * fields.
 */
package com.obmemex.clubsim.model;

import java.util.List;

/** The pushed messages of a user. */
public class PushResponse {
    private List<PushItem> items;

    public List<PushItem> getItems() {
        return items;
    }

    public static class PushItem {
        private String id;

        public String getId() {
            return id;
        }
    }
}
