/*
 * Part of the backend replacement (stand-in for the ClubSIM backend): the LianLian (86 China
 * number) messages of each account's SIMs, from State.messages (oldest first). On base_url: a
 * message by id (/clubsim/message?action=400&id=, which ProfileActions' message service hands
 * here), the messages pushed to the user (/clubsim/push?action=160&sid=), and the LianLian pages: a
 * SIM's inbox (/clubsim/lianlian?lang=&sid=&mrt=) and the conversation with a sender, opened at a
 * message (/clubsim/lianlian/message?lang=&sid=&mid=&sender=), which reads its messages, offers
 * them as a zip file (a data URL) and tells the app's bridge (lianlianAndroid) that the unread
 * count changed. Both pages define pageReload() for the app.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

class LianLianActions {
    /** One answer of a path: its text. */
    interface Answer {
        String text(Request request) throws Exception;
    }

    final State state;

    LianLianActions(Backend backend) {
        state = backend.state;
        serve(backend, "/clubsim/push", "application/json", this::pushList);
        serve(backend, "/clubsim/lianlian", "text/html", this::inbox);
        serve(backend, "/clubsim/lianlian/message", "text/html", this::conversation);
    }

    static void serve(Backend backend, String path, String type, Answer answer) {
        backend.serve(path, exchange -> {
            String text;
            try {
                text = answer.text(backend.request(exchange));
            } catch (Exception e) {
                text = e.toString();
            }
            Backend.send(exchange, 200, type, text.getBytes(StandardCharsets.UTF_8));
        });
    }

    /** Action 160: the ids of the messages to the account's SIMs, oldest first. */
    String pushList(Request request) throws Exception {
        State.Account account = state.account(request.get("sid"));
        JSONArray items = new JSONArray();
        if (account != null)
            for (State.Message message : state.messages)
                if (account.sims.containsKey(message.receiver)) items.put(new JSONObject().put("id", message.id));
        return new JSONObject().put("code", account == null ? Integer.parseInt(AccountActions.SESSION_EXPIRED) : 0).put("items", items).toString();
    }

    /** Action 400 by id: the message's receiver and sender; receiver "" when it isn't to one of the account's SIMs. */
    static JSONObject message(State state, Request request) throws Exception {
        State.Message message = mine(state, request.get("sid"), request.get("id"));
        return new JSONObject().put("code", message == null ? 4001 : 0).put("info", new JSONObject()
                .put("receiver", message == null ? "" : message.receiver).put("sender", message == null ? "" : message.sender));
    }

    /** The message of that id if it is to one of the session's SIMs, else null. */
    static State.Message mine(State state, String sid, String id) {
        State.Account account = state.account(sid);
        for (State.Message message : state.messages)
            if (message.id.equals(id) && account != null && account.sims.containsKey(message.receiver)) return message;
        return null;
    }

    /** The SIM's messages, newest first, unread ones marked, each opening its conversation. */
    String inbox(Request request) {
        State.Account account = state.account(request.get("sid"));
        String mrt = request.get("mrt");
        if (account == null || !account.sims.containsKey(mrt)) return page(request, loginFirst(request));
        StringBuilder list = new StringBuilder();
        for (int i = state.messages.size() - 1; i >= 0; i--) {
            State.Message message = state.messages.get(i);
            if (message.receiver.equals(mrt))
                list.append("<li><a href=\"/clubsim/lianlian/message?lang=").append(request.get("lang")).append("&sid=").append(request.get("sid"))
                        .append("&mid=").append(message.id).append("&sender=").append(message.sender).append("\">")
                        .append(message.read ? "" : request.text("(new) ", "（新）")).append(message.sender).append(": ").append(message.text).append("</a></li>");
        }
        return page(request, "<h3>" + request.text("Messages to ", "給 ") + mrt + request.text("", " 的訊息") + "</h3>"
                + (list.length() == 0 ? request.text("No messages.", "沒有訊息。") : "<ul>" + list + "</ul>"));
    }

    /** The receiver's messages from the sender (and the one opened), now read, with the zip file of them. */
    String conversation(Request request) throws Exception {
        State.Message opened = mine(state, request.get("sid"), request.get("mid"));
        if (opened == null) return page(request, loginFirst(request));
        StringBuilder lines = new StringBuilder();
        StringBuilder file = new StringBuilder();
        for (State.Message message : state.messages)
            if (message.receiver.equals(opened.receiver) && (message == opened || message.sender.equals(request.get("sender")))) {
                message.read = true;
                lines.append("<p>").append(message.sender).append(": ").append(message.text).append("</p>");
                file.append(message.sender).append(" > ").append(message.receiver).append(": ").append(message.text).append("\n");
            }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("conversation.txt"));
            out.write(file.toString().getBytes(StandardCharsets.UTF_8));
        }
        return page(request, "<h3>" + request.text("Conversation with ", "與 ") + request.get("sender") + request.text("", " 的對話") + "</h3>" + lines
                + "<a href=\"data:application/zip;base64," + Base64.getEncoder().encodeToString(zip.toByteArray()) + "\" download=\"conversation.zip\">"
                + request.text("Save the conversation", "儲存對話") + "</a><script>lianlianAndroid.needUpdateBadgeCount();</script>");
    }

    static String loginFirst(Request request) {
        return "<p><a href=\"/clubsim/lianlian/mobile-inform\">" + request.text("Please log in first.", "請先登入。") + "</a></p>";
    }

    static String page(Request request, String body) {
        return "<html><head><meta charset=\"utf-8\"><script>function pageReload() { location.reload(); }</script></head><body>"
                + body + "</body></html>";
    }
}
