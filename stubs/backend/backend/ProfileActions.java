/*
 * Part of the backend replacement (stand-in for the ClubSIM backend): the profile of a SIM (210),
 * its password (170), its saved card (850), auto-renew of its packs (880), its LianLian status
 * on the message service (/clubsim/message, action 400 by mrt), and the travel and redeem pages.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class ProfileActions {
    final State state;

    ProfileActions(Backend backend) {
        state = backend.state;
        backend.serve("/clubsim/message", exchange -> {
            Request request = backend.request(exchange);
            JSONObject reply;
            try {
                reply = lianLianStatus(request);
            } catch (Exception e) {
                reply = Backend.fail("9998", e.toString());
            }
            Backend.send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        });
        backend.register("210", request -> {
            JSONObject refused = refuse(request);
            if (refused != null) return refused.put("profile", new JSONObject());
            String mrt = request.get("mrt");
            State.Account account = state.account(request.get("sid"));
            String card = state.savedCards.getOrDefault(mrt, "");
            int used = state.dataUsedMb.getOrDefault(mrt, 0);
            JSONObject profile = new JSONObject().put("cpbal", String.valueOf(account.clubPoints))
                    .put("showusage", "yes").put("datausage", String.valueOf(used)).put("dataentitlement", "0").put("dataunit", "MB")
                    .put("datausagedesc", request.text("Local data used: " + used + " MB\\nClub points: " + account.clubPoints,
                            "已用本地數據：" + used + " MB\\n會員積分：" + account.clubPoints))
                    .put("showexpiry", "no").put("expiry", "").put("ceks", card);
            return Backend.success().put("profile", profile).put("packages", new org.json.JSONArray());
        });
        backend.register("170", request -> {
            JSONObject refused = refuse(request);
            if (refused != null) return refused;
            if (!request.get("pwd").matches("\\S{6}"))
                return Backend.fail("9999", request.text("The password must have 6 characters.", "密碼必須為6個字元。"));
            state.simPasswords.put(request.get("mrt"), request.get("pwd"));
            return Backend.success();
        });
        backend.register("850", request -> {
            JSONObject refused = refuse(request);
            if (refused != null) return refused;
            if (state.savedCards.remove(request.get("mrt")) == null)
                return Backend.fail("9999", request.text("There is no saved card.", "沒有已儲存的信用卡。"));
            return Backend.success();
        });
    }

    /** Action 400 by mrt: whether the SIM has LianLian (an 86 number pack) and how many of its messages are unread. */
    JSONObject lianLianStatus(Request request) throws Exception {
        State.Account account = state.account(request.get("sid"));
        String mrt = request.get("mrt");
        if (account == null) return new JSONObject().put("code", Integer.parseInt(AccountActions.SESSION_EXPIRED));
        if (!account.sims.containsKey(mrt)) return new JSONObject().put("code", 9999);
        boolean lianLian = false;
        for (State.Purchase purchase : current(mrt)) lianLian |= purchase.name.contains("86");
        int unread = 0;
        for (State.Message message : state.messages) if (message.receiver.equals(mrt) && !message.read) unread++;
        return new JSONObject().put("code", 0).put("entry", new JSONObject()
                .put("status", lianLian ? "yes" : "no").put("count", lianLian ? unread : 0).put("receiver", mrt));
    }

    /** The SIM's packs that have not expired yet. */
    List<State.Purchase> current(String mrt) {
        List<State.Purchase> packs = new ArrayList<>();
        String today = LocalDate.now().toString();
        for (State.Purchase purchase : state.purchases)
            if (purchase.mrt.equals(mrt) && (purchase.expiry == null || purchase.expiry.compareTo(today) >= 0)) packs.add(purchase);
        return packs;
    }

    /** A failure when the sid is unknown (session expired) or the SIM is not the account's, else null. */
    JSONObject refuse(Request request) {
        State.Account account = state.account(request.get("sid"));
        if (account == null)
            return Backend.fail(AccountActions.SESSION_EXPIRED, request.text("Your session has expired. Please log in again.", "登入已逾時，請重新登入。"));
        if (!account.sims.containsKey(request.get("mrt")))
            return Backend.fail("9999", request.text("This SIM is not in your account.", "此SIM卡不屬於您的帳戶。"));
        return null;
    }
}
