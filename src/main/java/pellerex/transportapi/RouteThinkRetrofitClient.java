package pellerex.transportapi;

import androidx.annotation.RestrictTo;

import f.d.k0;

import java.util.List;

import n.y.f_2;
import n.y.k_2;
import n.y.t;

import pellerex.transportapi.models.ServiceAlertModel;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface RouteThinkRetrofitClient {
  
  /**
   * Requests JSON from servicealerts, passing the two strings under the names journeyId and
   * itineraryId.
   */
  @k_2("Accept: application/json")
  @f_2("servicealerts")
  k0<List<ServiceAlertModel>> getServiceAlerts(@t("journeyId") String ignore, @t("itineraryId") String alsoIgnore);
}
