/*
 * Presenter for a feature request's detail screen, holding the view and a repository taken from
 * the view's context when it is built. toggleVote flips the voted flag and count, records the vote
 * action, writes the request as JSON, starts the vote service, posts the request on the event bus
 * and then updates the view. fetchFeatureRequest asks the repository, which answers through
 * onFeatureRequestsLoaded or onError, and these choose between content and the empty state.
 */
package feature.requests.detail;

import android.content.Context;
import android.content.Intent;

import feature.requests.data.FeatureRequestsCallback;
import feature.requests.data.FeatureRequestsRepository;
import feature.requests.model.FeatureRequest;
import feature.requests.model.FeatureRequestsList;

import com.instabug.featuresrequest.eventbus.FeatureRequestsEventBus;
import com.instabug.featuresrequest.network.service.FeaturesRequestVoteService;
import com.instabug.library.core.ui.BasePresenter;

import org.json.JSONException;

public class FeatureRequestVotePresenter extends BasePresenter<FeatureRequestDetailContract.FeatureRequestViewContract>
        implements FeatureRequestsCallback<FeatureRequestsList>, FeatureRequestDetailContract.FeatureRequestPresenterContract {

    public final FeatureRequestDetailContract.FeatureRequestViewContract view;
    public FeatureRequestsRepository repository;

    public FeatureRequestVotePresenter(FeatureRequestDetailContract.FeatureRequestViewContract view) {
        super(view);
        this.view = view;
        // The view's context must be available at construction, since it is read here with no null
        // check.
        repository = FeatureRequestsRepository.getInstance(view.getViewContext().getContext());
    }

    /**
     * A JSON write failure is only printed; the sync and the event bus post still happen.
     */
    private void recordUpvote(FeatureRequest featureRequest) {
        featureRequest.setVoteAction(FeatureRequest.VoteAction.USER_VOTED_UP);
        try {
            feature.requests.storage.FeatureRequestJsonWriter.write(featureRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        syncVotes();
        FeatureRequestsEventBus.getInstance().post(featureRequest);
    }

    private void recordUnvote(FeatureRequest featureRequest) {
        featureRequest.setVoteAction(FeatureRequest.VoteAction.USER_UN_VOTED);
        try {
            feature.requests.storage.FeatureRequestJsonWriter.write(featureRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        syncVotes();
        FeatureRequestsEventBus.getInstance().post(featureRequest);
    }

    public void startLoading(){
        if (view != null)
            view.showLoading();
    }

    public void toggleVote(FeatureRequest featureRequest){
        if(featureRequest.isVoted()){
            featureRequest.setVoted(false);
            // For example, a voted request with 5 votes becomes unvoted with 4, and toggling again
            // restores 5.
            featureRequest.setVotesCount(featureRequest.getVotesCount() - 1);
            recordUnvote(featureRequest);

        } else {
            featureRequest.setVoted(true);
            featureRequest.setVotesCount(featureRequest.getVotesCount() + 1);
            recordUpvote(featureRequest);
        }
        if (view != null)
            view.updateVote(featureRequest);
    }

    /**
     * Nothing is sent when the view's context is null.
     */
    private void syncVotes(){
        Context context = view.getViewContext().getContext();
        if (context != null) {
            Intent intent = new Intent(context, FeaturesRequestVoteService.class);
            FeaturesRequestVoteService.a(context, intent);
        }
    }

    public void fetchFeatureRequest(long id) {
        repository.fetch(id,this);
    }

    @Override
    public void onFeatureRequestsLoaded(FeatureRequestsList response) {
        // A null or empty item list shows the empty state and does not call showFeatureRequests.
        if(response.getItems() != null && response.getItems().size() > 0) {
            view.showFeatureRequests(response);
            view.showContent();
        } else {
            view.showEmpty();
        }
    }

    @Override
    public void onError(Throwable error) {
        error.printStackTrace();
        // Any error, whatever its kind, ends in the empty state.
        if (view != null)
            view.showEmpty();
    }

}
