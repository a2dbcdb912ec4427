package stubserver;

/** Paths of the orders area (orders, after-sales, wallet history and pay-out, addresses). */
class OrdersApi {

	static void register(StubServer s) {
	}
}
