/*
 * Part of the backend replacement (stand-in for the ClubSIM backend): the start-up actions, -1
 * (update check, banners, travel links) and 240 (store categories), and the banner images.
 */
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

class StartActions {
    StartActions(Backend backend) {
        backend.register("-1", request -> {
            String version = request.get("ver");
            String result = older(version, backend.state.minimumVersion) ? "forceupdate"
                    : older(version, backend.state.latestVersion) ? "minorupdate" : "noupdate";
            JSONObject reply = Backend.reply(result, "0000", "");
            JSONArray banners = new JSONArray();
            for (int i = 0; i < backend.state.banners.size(); i++) {
                State.Banner banner = backend.state.banners.get(i);
                banners.put(new JSONObject().put("imagelink", request.base + "/banner/" + i + ".png")
                        .put("hreflink", banner.link).put("text", request.text(banner.textEn, banner.textZh)));
            }
            // The travel screen adds ?lang=, sid and mrt itself.
            return reply.put("banners", banners)
                    .put("abc_voucher_txn_link", request.base + "/clubsim/page/voucher_txn")
                    .put("abc_voucher_status_link", request.base + "/clubsim/page/voucher_status")
                    .put("abc_roaming_status_link", request.base + "/clubsim/page/roaming_status");
        });
        backend.register("240", request -> {
            JSONArray categories = new JSONArray();
            for (State.Category category : backend.state.categories) {
                categories.put(new JSONObject().put("id", category.id)
                        .put("name", request.text(category.nameEn, category.nameZh))
                        .put("desc", request.text(category.descEn, category.descZh))
                        .put("color", category.color)
                        .put("img", StoreActions.image(category.color, 64, 64, true))
                        .put("priceimg", category.priced ? StoreActions.image("#FDD835", 56, 32, false) : ""));
            }
            return Backend.success().put("category", categories);
        });
        backend.serve("/banner/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/banner/".length());
            int index = Integer.parseInt(name.replace(".png", ""));
            if (index >= backend.state.banners.size()) {
                Backend.send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            Backend.send(exchange, 200, "image/png", png(360, 160, backend.state.banners.get(index).color, false));
        });
    }

    /** Compares dotted versions by number: "1.9" is older than "1.10". */
    static boolean older(String version, String than) {
        String[] a = version.split("\\."), b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? StoreActions.number(a[i]) : 0, y = i < b.length ? StoreActions.number(b[i]) : 0;
            if (x != y) return x < y;
        }
        return false;
    }

    /** A plain picture: a filled circle or rectangle in one colour. */
    static byte[] png(int width, int height, int argb, boolean circle) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                double dx = (x + 0.5) / width - 0.5, dy = (y + 0.5) / height - 0.5;
                if (!circle || dx * dx + dy * dy <= 0.25) image.setRGB(x, y, argb);
            }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
