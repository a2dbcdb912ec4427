package stubserver;

/** Paths of the community area (circle articles, replies, praises, notices, neighbours, shields). */
class CommunityApi {

	static void register(StubServer s) {
	}
}
