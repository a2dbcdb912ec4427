package stubserver;

/** Paths of the account area (check-phone, SMS codes, register, login, password, profile, feedback, remarks). */
class AccountApi {

	static void register(StubServer s) {
	}
}
