// Stand-in for Google Play services' API client: connects to nothing.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

	public void connect() {
	}

	public static final class Builder {

		public Builder(Context context) {
		}

		public Builder addApi(Api api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient();
		}
	}
}
