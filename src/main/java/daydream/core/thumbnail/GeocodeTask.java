/*
 * Reverse-geocodes a coordinate pair and turns the resulting Address into one comma-separated
 * line. reverseGeocode stores the callback, submits an AddressSource to the host's task executor
 * with a GeocodeListener, and returns at once. When the job finishes without being cancelled, the
 * listener posts an AddressDelivery to the main-looper handler, and that calls deliverAddress on
 * the main thread. request is volatile because the completion listener and cancel() both read and
 * clear it.
 */
package daydream.core.thumbnail;

import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import daydream.core.cache.AppServices;
import daydream.core.common.AppInitializer;
import daydream.core.task.LoadHandle;

import java.util.Locale;

public class GeocodeTask {
  private AddressCallback callback;
  final AppServices host;
  final  Handler handler;
  volatile LoadHandle request;

  public GeocodeTask(AppServices host) {
    this.host = host;
    handler = new Handler(Looper.getMainLooper());
  }

  final void deliverAddress(Address a) {
    int countryIndex;

    if (a != null) {
      // The first and last slots are empty placeholders for the country name, which goes in the
      // last slot by default. Null or empty slots are skipped when the parts are joined.
      String[] parts = {"",
        a.getAdminArea(),
        a.getSubAdminArea(),
        a.getLocality(),
        a.getSubLocality(),
        a.getThoroughfare(),
        a.getSubThoroughfare(),
        a.getPremises(),
        a.getPostalCode(),
        ""};
      countryIndex = parts.length - 1;
      try {
        // Korean locale: country goes first, or is omitted for addresses inside Korea
        String lang = Locale.getDefault().getLanguage();
        if (lang.equals(Locale.KOREA.getLanguage())) {
          countryIndex = "KR".equals(a.getCountryCode()) ? -1 : 0;
        }
      } catch (Exception e) {
      }
      if (countryIndex >= 0)
        parts[countryIndex] = a.getCountryName();

      String s = "";
      // Example: admin area "Seoul", locality null, thoroughfare "Main St" and country "Korea" in
      // the last slot give "Seoul, Main St, Korea".
      for (int i = 0; i < parts.length; ++i) {
        if (parts[i] == null || parts[i].isEmpty()) continue;
        boolean notAtFront = !s.isEmpty();
        if (notAtFront) s += ", ";
        s += parts[i];
      }
      callback.onAddressReady(s);
    }
  }

  /**
   * latLng needs at least two elements. A later call replaces callback, so a pending earlier result
   * goes to the new callback.
   */
  public String reverseGeocode(double latLng[], AddressCallback cb) {
    callback = cb;
    request = host.getTaskExecutor().submit(new AddressSource(this, latLng),
      new GeocodeListener(this));
    // This coordinate string is returned before the lookup finishes; the address text arrives
    // later through cb.
    return AppInitializer.format("(%f,%f)", latLng[0], latLng[1]);
  }

  public void cancel() {
    // Once request is cleared, a second cancel() does nothing. A job that was cancelled has its
    // result dropped by GeocodeListener.
    if (request != null) {
      request.cancel();
      request = null;
    }
  }
}
