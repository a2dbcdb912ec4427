package stubserver;

/** Paths of the shopping area (catalog, menus, cart, checkout, search, convenience store, wallet recharge and pay-back). */
class ShoppingApi {

	static void register(StubServer s) {
	}
}
