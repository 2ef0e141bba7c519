package com.tornedex.stub;

/** The back-end replacement's endpoints of one area (see Backend). */
class ShareApi {

	static void register(Backend b) {
	}
}
