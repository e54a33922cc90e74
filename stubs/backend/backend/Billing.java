/*
 * Stand-in for the card payment service (a billing service, not rebuilt), part of the backend
 * replacement. Its page /clubsim/payment/pay?amount=&vascode=&qty=&lang= shows the amount and a
 * card form; sending the form opens /clubsim/payment/clsmw/result.jsp, whose body holds the JSON
 * the app reads: {"status": "0", "payref": ...} for a paid payment, anything else for unpaid. It
 * answers unpaid. Only a test may set State.cardPaid; then each payment is kept in State.payments
 * under its payref, with its card number masked as the app shows it ("4111 XXXX XXXX 1111"), for
 * action 250 to take once (and, with autorenew=yes, to keep the card for the renewals).
 */
package backend;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

class Billing {
    /** A paid card payment: what it paid for. */
    static class Payment {
        final String vascode, card;
        final int qty, amount;

        Payment(String vascode, int qty, int amount, String card) {
            this.vascode = vascode;
            this.qty = qty;
            this.amount = amount;
            this.card = card;
        }
    }

    int count;

    Billing(Backend backend) {
        backend.serve("/clubsim/payment/", exchange -> {
            Request request = backend.request(exchange);
            String path = exchange.getRequestURI().getPath(), html;
            if (path.equals("/clubsim/payment/pay")) {
                html = "<html><body><h2>" + request.text("Card payment", "信用卡付款") + "</h2><p>HK$" + StoreActions.number(request.get("amount"))
                        + "</p><form method=\"get\" action=\"clsmw/result.jsp\">"
                        + hidden("vascode", request.get("vascode").replaceAll("\\W", "")) + hidden("qty", "" + StoreActions.number(request.get("qty")))
                        + hidden("amount", "" + StoreActions.number(request.get("amount"))) + hidden("lang", request.chinese() ? "chi" : "eng")
                        + "<p><input name=\"card\" placeholder=\"" + request.text("Card number", "信用卡號碼") + "\"></p>"
                        + "<p><input name=\"expiry\" placeholder=\"MM/YY\"> <input name=\"cvv\" placeholder=\"CVV\"></p>"
                        + "<input type=\"submit\" value=\"" + request.text("Pay", "付款") + "\"></form></body></html>";
            } else if (path.equals("/clubsim/payment/clsmw/result.jsp")) {
                JSONObject result = new JSONObject();
                try {
                    if (backend.state.cardPaid) {
                        String payref = String.format("CC%06d", ++count);
                        backend.state.payments.put(payref, new Payment(request.get("vascode"),
                                StoreActions.number(request.get("qty")), StoreActions.number(request.get("amount")),
                                request.get("card").replaceAll("\\D", "").replaceAll("^(\\d{4})\\d*(\\d{4})$", "$1 XXXX XXXX $2")));
                        result.put("status", "0").put("payref", payref);
                    } else {
                        result.put("status", "1").put("payref", "").put("message", request.text("The card was not charged.", "信用卡未有扣款。"));
                    }
                } catch (org.json.JSONException e) {
                    throw new java.io.IOException(e);
                }
                html = "<html><body>" + result + "</body></html>";
            } else {
                Backend.send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            Backend.send(exchange, 200, "text/html", html.getBytes(StandardCharsets.UTF_8));
        });
    }

    static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + value + "\">";
    }
}
