package feature.requests.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import feature.requests.model.FeatureRequest;
import feature.requests.model.FeatureRequestsList;
import feature.requests.storage.FeatureRequestJsonWriter;

import com.instabug.library.util.threading.PoolProvider;

/**
 * Loads feature requests from the local store on an IO thread and hands them back on the main
 * thread.
 */
public class FeatureRequestsRepository {
    private static FeatureRequestsRepository instance;

    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public static synchronized FeatureRequestsRepository getInstance(Context context) {
        if (instance == null) {
            instance = new FeatureRequestsRepository();
        }
        return instance;
    }

    /** A list holding the feature request with this id, or an empty list when none is stored. */
    public void fetch(final long id, final FeatureRequestsCallback<FeatureRequestsList> callback) {
        PoolProvider.postIOTask(new Runnable() {
            @Override
            public void run() {
                try {
                    final FeatureRequestsList list = new FeatureRequestsList();
                    FeatureRequest featureRequest = FeatureRequestJsonWriter.read(id);
                    if (featureRequest != null) {
                        list.getItems().add(featureRequest);
                    }
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFeatureRequestsLoaded(list);
                        }
                    });
                } catch (final Exception e) {
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        });
    }
}
