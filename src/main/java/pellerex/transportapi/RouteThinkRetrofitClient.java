/*
 * Declares one Retrofit GET call to the servicealerts endpoint, sending both arguments as
 * journeyId and itineraryId query parameters and delivering the decoded alert models once.
 */
package pellerex.transportapi;

import androidx.annotation.RestrictTo;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import pellerex.transportapi.models.ServiceAlertModel;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface RouteThinkRetrofitClient {
  
  @Headers("Accept: application/json")
  @GET("servicealerts")
  Single<List<ServiceAlertModel>> getServiceAlerts(@Query("journeyId") String ignore, @Query("itineraryId") String alsoIgnore);
}
