/*
 * Marker type with no members, implemented by AuthGoogleClient and supplied through the AppModule
 * factory.
 */
package code.google_web_oauth;

public interface AuthGoogleApiClient {
}
