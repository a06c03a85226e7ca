// Stand-in for the Instabug SDK's list of feature requests (not served here; the host's part, plain):
// each one's title, status badge (StatusBadgeStyler) and votes, loaded through the project's
// FeatureRequestsRepository; choosing one opens its details. A vote changed there is shown on its
// row as FeatureRequestsEventBus tells of it.
package com.instabug.featuresrequest.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.instabug.featuresrequest.eventbus.FeatureRequestsEventBus;
import com.instabug.library.R;

import feature.requests.data.FeatureRequestsCallback;
import feature.requests.data.FeatureRequestsRepository;
import feature.requests.model.FeatureRequest;
import feature.requests.model.FeatureRequestsList;
import feature.requests.util.StatusBadgeStyler;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class FeatureRequestsFragment extends Fragment implements FeatureRequestsCallback<FeatureRequestsList> {
    private final List<FeatureRequest> requests = new ArrayList<>();
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return requests.size();
        }

        @Override
        public FeatureRequest getItem(int position) {
            return requests.get(position);
        }

        @Override
        public long getItemId(int position) {
            return requests.get(position).getId();
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            if (row == null) {
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.ib_fr_list_item_sdk, parent, false);
            }
            FeatureRequest request = getItem(position);
            ((TextView) row.findViewById(R.id.instabug_feature_request_title)).setText(request.getTitle());
            TextView status = row.findViewById(R.id.instabug_feature_request_status);
            StatusBadgeStyler.applyStyle(request.getStatus(), request.getStatusColor(), status, parent.getContext());
            status.setTextColor(Color.parseColor(request.getStatusColor()));
            ((TextView) row.findViewById(R.id.instabug_feature_request_votes))
                .setText(parent.getContext().getString(R.string.feature_request_votes, request.getVotesCount()));
            return row;
        }
    };
    private TextView message;
    private Disposable votes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        votes = FeatureRequestsEventBus.getInstance().getEventBus().subscribe(event -> {
            for (FeatureRequest request : requests) {
                if (event instanceof FeatureRequest && request.getId() == ((FeatureRequest) event).getId()) {
                    request.setVotesCount(((FeatureRequest) event).getVotesCount());
                    request.setVoted(((FeatureRequest) event).isVoted());
                }
            }
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ib_fr_list_sdk, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ListView list = view.findViewById(R.id.instabug_feature_requests_list);
        message = view.findViewById(R.id.instabug_feature_requests_message);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, row, position, id) -> ((FeatureRequestsActivity) requireActivity()).showDetails(id));
        if (requests.isEmpty()) {
            message.setText(R.string.feature_requests_loading);
            FeatureRequestsRepository.getInstance(requireContext()).fetchAll(this);
        }
    }

    @Override
    public void onDestroy() {
        votes.dispose();
        super.onDestroy();
    }

    @Override
    public void onFeatureRequestsLoaded(FeatureRequestsList response) {
        requests.clear();
        requests.addAll(response.getItems());
        adapter.notifyDataSetChanged();
        if (requests.isEmpty()) {
            message.setText(R.string.feature_requests_none);
        } else {
            message.setText(null);
        }
    }

    @Override
    public void onError(Throwable error) {
        Log.w("FeatureRequests", "feature requests not loaded", error);
        message.setText(R.string.feature_requests_not_loaded);
    }
}
