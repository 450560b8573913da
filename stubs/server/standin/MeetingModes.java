package standin;

/**
 * Part of the stand-in server (see StandInServer): the meeting modes of userservice.ashx,
 * which UserService registers. A meeting (the Store's, which the
 * organization's admins keep through OrganizationControlService) is shown to anyone; an account
 * it was sent to confirms it attends, and is then one of its members.
 */
final class MeetingModes {
    private MeetingModes() {
    }

    static void register(Service service) {
        Store store = service.store;
        service.mode("getmeeting", r -> {
            Meeting m = store.meetings.get(r.get("keyId"));
            return m == null ? null : m.json(store);
        });
        service.mode("applymeeting", r -> {
            Meeting m = store.meetings.get(r.get("MeetingId"));
            if (m == null || !m.invited.contains(r.get("UserId"))) {
                return Reply.fail("You are not invited to this meeting.");
            }
            m.attendees.add(r.get("UserId"));
            return Reply.ok();
        });
        service.mode("getmeetingmemberlist", r -> {
            Meeting m = store.meetings.get(r.get("meetingId"));
            return m == null ? null : Reply.array(OrganizationModes.page(m.members(store),
                    r.getInt("start", 0), r.getInt("size", 10)));
        });
    }
}
