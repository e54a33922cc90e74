/*
 * Part of the backend replacement (stand-in for the ClubSIM backend): the More tab's actions,
 * 220 (transaction history of a SIM), 300 (the chat page), 890 (push language) and 110 (logout).
 */
package backend;

import static backend.AccountActions.expired;

import org.json.JSONArray;
import org.json.JSONObject;

class MoreActions {
    MoreActions(Backend backend) {
        backend.register("220", request -> {
            State.Account account = backend.state.account(request.get("sid"));
            if (account == null) return expired(request);
            JSONArray history = new JSONArray();
            for (int i = backend.state.purchases.size() - 1; i >= 0; i--) {
                State.Purchase purchase = backend.state.purchases.get(i);
                if (purchase.mrt.equals(request.get("mrt")) && account.sims.containsKey(purchase.mrt))
                    history.put(new JSONObject().put("datetime", purchase.dateTime).put("name", purchase.name)
                            .put("payby", purchase.payBy).put("price", purchase.price));
            }
            return Backend.success().put("history", history);
        });
        backend.registerPage("300", request -> {
            State.Account account = backend.state.account(request.get("sid"));
            String who = account == null ? request.text("guest", "訪客") : account.name + " (" + request.get("mrt") + ")";
            return "<html><body><h2>" + request.text("Customer service", "客戶服務") + "</h2><p>"
                    + request.text("Hello " + who + ", how can we help you?", who + "，你好！請問有甚麼可以幫到您？")
                    + "</p><p>" + request.text("Topic: ", "主題：") + request.get("module") + "</p></body></html>";
        });
        backend.register("890", request -> {
            State.Account account = backend.state.account(request.get("sid"));
            if (account == null) return expired(request);
            backend.state.pushLanguages.put(account.clubId, request.get("notilang"));
            return Backend.success();
        });
        backend.register("110", request -> {
            State.Account account = backend.state.account(request.get("sid"));
            if (account == null) return expired(request);
            backend.state.sessions.values().removeIf(account.loginId::equals);
            backend.state.pushLanguages.remove(account.clubId);
            return Backend.success();
        });
    }
}
