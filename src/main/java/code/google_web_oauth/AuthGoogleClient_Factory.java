/*
 * Builds AuthGoogleClient instances, which need no dependencies. One shared factory lives in a
 * holder class, while each get() still constructs a new client.
 */
package code.google_web_oauth;

import dagger.internal.Factory;

public final class AuthGoogleClient_Factory implements Factory<AuthGoogleClient> {
	@Override
	public AuthGoogleClient get() {
		return newInstance();
	}

	public static AuthGoogleClient_Factory create() {
		return InstanceHolder.instance();
	}

	public static AuthGoogleClient newInstance() {
    return new AuthGoogleClient(
      );
	}

	/**
	 * The holder's static field is initialised only when instance() is first called, which gives
	 * one lazily built factory without locking.
	 */
	private static final class InstanceHolder {
		private static final AuthGoogleClient_Factory INSTANCE = new AuthGoogleClient_Factory();

		static AuthGoogleClient_Factory instance() {
			return INSTANCE;
		}
	}
}
