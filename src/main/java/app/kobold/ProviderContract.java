package app.kobold;

/**
 * Constants for the app's content provider.
 */
public final class ProviderContract {
  public static final class Provider {
    /**
     * Built from the application id, for example "com.example.busapp.provider.ACCESS", so the
     * authority follows the id.
     */
    public final static String AUTHORITY = BuildConfig.APPLICATION_ID + ".provider.ACCESS";
  }
}
