/*
 * Part of the backend replacement (stand-in for the ClubSIM backend): promotion codes. 280 answers
 * the free packs a code gives; 285 applies it once to one of the account's active SIMs, recording
 * each pack as a free purchase that expires after the pack's validity.
 */
package backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class PromotionActions {
    PromotionActions(Backend backend) {
        State state = backend.state;
        backend.register("280", request -> {
            if (state.account(request.get("sid")) == null) return AccountActions.expired(request);
            JSONObject failure = unusable(state, request);
            if (failure != null) return failure;
            JSONArray freevas = new JSONArray();
            for (State.FreePack pack : state.promotions.get(request.get("pcode"))) {
                String name = request.text(pack.nameEn, pack.nameZh);
                freevas.put(new JSONObject().put("color", pack.color).put("name", name).put("validity", String.valueOf(pack.validityDays))
                        .put("category", pack.category).put("desc", name + request.text(" for " + pack.validityDays + " days", "（" + pack.validityDays + "日）")));
            }
            return Backend.success().put("pcode", request.get("pcode")).put("freevas", freevas);
        });
        backend.register("285", request -> {
            State.Account account = state.account(request.get("sid"));
            if (account == null) return AccountActions.expired(request);
            JSONObject failure = unusable(state, request);
            if (failure != null) return failure;
            String mrt = request.get("mrt");
            if (!"ACTIVE".equals(account.sims.get(mrt)))
                return Backend.fail("2803", request.text("Please choose an active SIM card.", "請選擇已啟用的SIM卡。"));
            String pcode = request.get("pcode");
            state.usedPromotions.add(pcode);
            LocalDateTime now = LocalDateTime.now(StoreActions.HONG_KONG);
            String time = now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            for (State.FreePack pack : state.promotions.get(pcode)) {
                State.Purchase purchase = new State.Purchase(mrt, pack.vascode, pack.nameEn, "0", "PCODE", pcode, time);
                purchase.expiry = now.toLocalDate().plusDays(pack.validityDays).toString();
                state.purchases.add(purchase);
            }
            return Backend.success();
        });
    }

    /** The failure for an unknown or used code, else null. */
    static JSONObject unusable(State state, Request request) {
        String pcode = request.get("pcode");
        if (state.usedPromotions.contains(pcode))
            return Backend.fail("2802", request.text("This promotion code has been used.", "此推廣碼已被使用。"));
        List<State.FreePack> packs = state.promotions.get(pcode);
        if (packs == null)
            return Backend.fail("2801", request.text("This promotion code is not valid.", "此推廣碼無效。"));
        return null;
    }
}
