package standin;

/**
 * Part of the stand-in server (see StandInServer): the modes of appservice/userservice.ashx with
 * which the account edits its own profile. The head and background images go
 * to ImageUpload.ashx, the card's fields to VcardService.ashx.
 */
final class ProfileModes {
    private ProfileModes() {
    }

    static void register(UserService service) {
        service.mode("setsignature", r -> {
            Account a = service.store.account(r.get("accountId"));
            if (a == null) {
                return Reply.fail("Unknown account.");
            }
            a.Signature = r.get("signature");
            return Reply.ok();
        });
    }
}
