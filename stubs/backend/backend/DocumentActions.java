/*
 * Part of the backend replacement (stand-in for the ClubSIM backend): the ID document upload, 2000
 * on R.string.documentupload_domain (?sid=&doctype=HKID|ADDRESSPROOF, the image as the body). A
 * readable image is stored and, with no reviewer here, approved at once: the account's KYC state
 * for that document becomes "approved".
 */
package backend;

import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

class DocumentActions {
    static final String UPLOAD_PATH = "/clubsim/upload";

    DocumentActions(Backend backend) {
        State state = backend.state;
        backend.serve(UPLOAD_PATH, exchange -> {
            byte[] image = exchange.getRequestBody().readAllBytes();
            Backend.answer(exchange, request -> {
                State.Account account = state.account(request.get("sid"));
                if (account == null) return AccountActions.expired(request);
                if (ImageIO.read(new ByteArrayInputStream(image)) == null)
                    return Backend.fail("2001", request.text("The photo could not be read. Please take it again.", "未能讀取相片，請重新拍攝。"));
                String doctype = request.get("doctype");
                state.documents.put(account.clubId + "/" + doctype, image);
                if (doctype.equals("HKID")) account.hkidKyc = "approved";
                else account.addressProofKyc = "approved";
                return Backend.success();
            }, new Request(backend.base, exchange.getRequestURI().getRawQuery(), null));
        });
    }
}
