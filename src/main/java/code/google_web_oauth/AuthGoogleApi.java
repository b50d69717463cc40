package code.google_web_oauth;

/**
 * Retrofit interface of the Google OAuth web API that AuthGoogleClient builds; the app calls none
 * of its endpoints.
 */
public interface AuthGoogleApi {
}
