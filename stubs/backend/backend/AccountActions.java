/*
 * Part of the backend replacement (stand-in for the ClubSIM backend): login by id and password
 * (100) and the session refresh by sid (160: a new sid; the old one stays valid for the requests
 * already under way, such as a LianLian push's, until the logout).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

class AccountActions {
    /** The code for a sid the backend does not know. */
    static final String SESSION_EXPIRED = "1002";

    AccountActions(Backend backend) {
        backend.register("100", request -> {
            State.Account account = backend.state.accounts.get(request.get("u"));
            if (account == null || !account.password.equals(request.get("p")))
                return Backend.fail("9999", request.text("Incorrect login ID or password.", "登入名稱或密碼不正確。"));
            return login(Backend.success(), account, backend.state.newSession(account.loginId)).put("docType", account.docType);
        });
        backend.register("160", request -> {
            State.Account account = backend.state.account(request.get("sid"));
            if (account == null) return expired(request);
            return login(Backend.success(), account, backend.state.newSession(account.loginId));
        });
    }

    /** The failure for a sid the backend does not know. */
    static JSONObject expired(Request request) {
        return Backend.fail(SESSION_EXPIRED, request.text("Your session has expired. Please log in again.", "登入已逾時，請重新登入。"));
    }

    /** The login fields; mrtlist is a JSON array of {"mrt": number, "status": status}. */
    static JSONObject login(JSONObject reply, State.Account account, String sid) throws Exception {
        JSONArray sims = new JSONArray();
        for (java.util.Map.Entry<String, String> sim : account.sims.entrySet())
            sims.put(new JSONObject().put("mrt", sim.getKey()).put("status", sim.getValue()));
        String primary = account.sims.isEmpty() ? "" : account.sims.keySet().iterator().next();
        return reply.put("sid", sid).put("clubid", account.clubId).put("cpbal", String.valueOf(account.clubPoints))
                .put("name", account.name).put("primrt", primary).put("mrtlist", sims.toString())
                .put("aftergraceperiod", "no").put("hkidkyc", account.hkidKyc).put("addressproofkyc", account.addressProofKyc)
                .put("subscribedwelcomepack", account.welcomePack ? "yes" : "no");
    }
}
