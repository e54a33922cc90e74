/*
 * Part of the backend replacement (stand-in for the ClubSIM backend): SIM activation. 910 checks
 * a scanned card and answers its welcome pack text; 2001, on the instant activation address
 * (R.string.instantactivation_domain, or the card's scanned link), and 900 (by the card's mobile
 * number) activate a card: it is used up and its number joins the account's SIMs as active.
 */
package backend;

import static backend.AccountActions.expired;

import org.json.JSONObject;

class ActivationActions {
    static final String INSTANT_ACTIVATION_PATH = "/clubsim/instantactivation";
    /** Starts a card's code: "CL1" + its ICCID in its QR link, with its activation code too when typed in. */
    static final String PREFIX = "CL1";

    ActivationActions(Backend backend) {
        State state = backend.state;
        backend.register("910", request -> {
            if (state.account(request.get("sid")) == null) return expired(request);
            State.Card card = card(state, request.get("iccid"));
            JSONObject failure = unusable(card, request);
            return failure != null ? failure : Backend.reply("success", "0000", request.text(card.welcomeEn, card.welcomeZh));
        });
        Backend.Action instantActivation = request -> {
            State.Account account = state.account(request.get("sid"));
            if (account == null) return expired(request);
            State.Card card = card(state, request.get("code"));
            JSONObject failure = unusable(card, request);
            return failure != null ? failure : activate(card, account);
        };
        backend.serve(INSTANT_ACTIVATION_PATH, exchange -> Backend.answer(exchange, instantActivation, backend.request(exchange)));
        backend.register("900", request -> {
            State.Account account = state.account(request.get("sid"));
            if (account == null) return expired(request);
            State.Card card = null;
            for (State.Card each : state.cards) if (each.mrt.equals(request.get("mrt"))) card = each;
            JSONObject failure = unusable(card, request);
            return failure != null ? failure : activate(card, account);
        });
    }

    static State.Card card(State state, String code) {
        for (State.Card card : state.cards)
            if (code.equals(PREFIX + card.iccid) || code.equals(PREFIX + card.iccid + card.code)) return card;
        return null;
    }

    /** The failure for an unknown or used card, else null. */
    static JSONObject unusable(State.Card card, Request request) {
        if (card == null)
            return Backend.fail("2101", request.text("The SIM card or its activation code is not correct.", "SIM卡或啟用碼不正確。"));
        if (card.activated)
            return Backend.fail("2102", request.text("This SIM card is already activated.", "此SIM卡已經啟用。"));
        return null;
    }

    static JSONObject activate(State.Card card, State.Account account) throws Exception {
        card.activated = true;
        account.sims.put(card.mrt, "ACTIVE");
        return Backend.success().put("mrt", card.mrt);
    }
}
