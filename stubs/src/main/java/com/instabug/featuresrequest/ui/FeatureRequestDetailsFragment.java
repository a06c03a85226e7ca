// Stand-in for the Instabug SDK's feature-request details screen (not served here; the host's part,
// plain): the request's title, status badge, description and vote button over its timeline. It is
// the project's BaseFeatureRequestFragment and FeatureRequestViewContract: FeatureRequestVotePresenter
// loads the request and toggles its vote, CommentsAdapter shows the timeline, and the vote a
// FeatureRequestsEventBus event tells of is shown on the button.
package com.instabug.featuresrequest.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.instabug.featuresrequest.eventbus.FeatureRequestsEventBus;
import com.instabug.library.R;

import feature.requests.base.BaseFeatureRequestFragment;
import feature.requests.detail.CommentsAdapter;
import feature.requests.detail.FeatureRequestDetailContract;
import feature.requests.detail.FeatureRequestVotePresenter;
import feature.requests.model.FeatureRequest;
import feature.requests.model.FeatureRequestsList;
import feature.requests.model.TimelineItem;
import feature.requests.util.StatusBadgeStyler;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class FeatureRequestDetailsFragment extends BaseFeatureRequestFragment
        implements FeatureRequestDetailContract.FeatureRequestViewContract {
    private static final String ARG_ID = "feature_request_id";

    private final ArrayList<TimelineItem> timeline = new ArrayList<>();
    private final CommentsAdapter adapter = new CommentsAdapter(timeline, this);
    private FeatureRequestVotePresenter votePresenter;
    private FeatureRequest featureRequest;
    private Disposable votes;
    private ListView list;
    private TextView message;
    private TextView title;
    private TextView status;
    private TextView description;
    private MaterialButton vote;

    public FeatureRequestDetailsFragment() {
        // Its presenter is built from the attached screen (onViewCreated), so none is handed up.
        super(null, null, true);
    }

    public static FeatureRequestDetailsFragment newInstance(long id) {
        FeatureRequestDetailsFragment fragment = new FeatureRequestDetailsFragment();
        Bundle arguments = new Bundle();
        arguments.putLong(ARG_ID, id);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ib_fr_details_sdk, container, false);
        View header = inflater.inflate(R.layout.ib_fr_details_header_sdk, (ViewGroup) view, false);
        list = view.findViewById(R.id.instabug_feature_request_timeline);
        message = view.findViewById(R.id.instabug_feature_request_message);
        title = header.findViewById(R.id.instabug_feature_request_title);
        status = header.findViewById(R.id.instabug_feature_request_status);
        description = header.findViewById(R.id.instabug_feature_request_description);
        vote = header.findViewById(R.id.instabug_feature_request_vote);
        list.addHeaderView(header, null, false);
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        votePresenter = new FeatureRequestVotePresenter(this);
        vote.setOnClickListener(v -> votePresenter.toggleVote(featureRequest));
        votes = FeatureRequestsEventBus.getInstance().getEventBus().subscribe(event -> {
            if (featureRequest != null && event instanceof FeatureRequest
                    && ((FeatureRequest) event).getId() == featureRequest.getId()) {
                showVote((FeatureRequest) event);
            }
        });
        votePresenter.startLoading();
        votePresenter.fetchFeatureRequest(requireArguments().getLong(ARG_ID));
    }

    @Override
    public void onDestroyView() {
        votes.dispose();
        super.onDestroyView();
    }

    @Override
    public void showLoading() {
        list.setVisibility(View.GONE);
        message.setText(R.string.feature_requests_loading);
        message.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateVote(FeatureRequest featureRequest) {
        showVote(featureRequest);
    }

    @Override
    public void showFeatureRequests(FeatureRequestsList featureRequests) {
        featureRequest = featureRequests.getItems().get(0);
        title.setText(featureRequest.getTitle());
        StatusBadgeStyler.applyStyle(featureRequest.getStatus(), featureRequest.getStatusColor(), status, status.getContext());
        status.setTextColor(Color.parseColor(featureRequest.getStatusColor()));
        description.setText(featureRequest.getDescription());
        showVote(featureRequest);
        timeline.clear();
        timeline.addAll(featureRequest.getTimeline());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showEmpty() {
        list.setVisibility(View.GONE);
        message.setText(R.string.feature_request_not_found);
        message.setVisibility(View.VISIBLE);
    }

    @Override
    public void showContent() {
        message.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public Fragment getViewContext() {
        return this;
    }

    @Override
    public void finishActivity() {
        requireActivity().finish();
    }

    /** The count on the button; a vote cast fills it with the primary colour. */
    private void showVote(FeatureRequest request) {
        int primary = ContextCompat.getColor(vote.getContext(), R.color.primaryColour);
        vote.setText(vote.getContext().getString(request.isVoted() ? R.string.feature_request_voted : R.string.feature_request_vote,
                request.getVotesCount()));
        vote.setBackgroundTintList(ColorStateList.valueOf(request.isVoted() ? primary : Color.WHITE));
        vote.setTextColor(request.isVoted() ? Color.WHITE : primary);
        vote.setStrokeColor(ColorStateList.valueOf(primary));
        vote.setStrokeWidth(Math.round(vote.getResources().getDisplayMetrics().density));
    }
}
