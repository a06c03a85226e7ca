/*
 * Pairs the view operations used by the feature request detail screen with a presenter contract
 * that adds nothing to BaseContract.Presenter.
 */
package feature.requests.detail;

import androidx.fragment.app.Fragment;

import feature.requests.model.FeatureRequest;
import feature.requests.model.FeatureRequestsList;

import com.instabug.library.core.ui.BaseContract;

public interface FeatureRequestDetailContract {

     interface FeatureRequestViewContract extends BaseContract.View<Fragment> {
        void showLoading();
        void updateVote(FeatureRequest featureRequest);
        void showFeatureRequests(FeatureRequestsList featureRequests);
        void showEmpty();
        void showContent();
        /**
         * Called by CommentsAdapter after a comment's expanded state is toggled.
         */
        void refreshList();
    }

    interface FeatureRequestPresenterContract extends BaseContract.Presenter {
    }

}
