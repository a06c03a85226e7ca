/*
 * Lists the walking directions of one leg as vertical rows inside a FrameLayout that wraps a
 * RecyclerView. setData passes the leg to the inner adapter, which rebinds every row. Each row
 * shows the instruction, an optional distance and a vertical bar piece whose shape depends on the
 * row's place in the list. A tap on a row goes from the view holder's onClick to onChildClick, and
 * then to whatever listener was last given to setOnClickListener.
 */
package com.pellerex.kobold.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Optional;
import com.pellerex.kobold.R;

import java.util.Locale;

import pellerex.transportapi.domain.Direction;
import pellerex.transportapi.domain.Distance;
import pellerex.transportapi.domain.WalkingLeg;

public final class WalkingTransitStepDirectionsListView extends FrameLayout {
    public RecyclerView recyclerView;
    public DirectionsAdapter adapter;
    /**
     * Copy of the listener kept so that row taps can be passed on; it is written only by the
     * setOnClickListener override below.
     */
    @Nullable
    public OnClickListener clickListener;

    public WalkingTransitStepDirectionsListView(@NonNull Context context) {
        super(context);
        initViews();
    }

    /**
     * Can be called any time after construction, because every constructor creates the adapter
     * through initViews.
     */
    public void setData(@NonNull WalkingLeg leg) {
        adapter.setLeg(leg);
    }

    public WalkingTransitStepDirectionsListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WalkingTransitStepDirectionsListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @android.annotation.TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WalkingTransitStepDirectionsListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Also registered with super, so taps on the frame itself reach the same listener as row
        // taps.
        super.setOnClickListener(l);
        this.clickListener = l;
    }

    private void initViews() {
        final Context context = getContext();
        recyclerView = new RecyclerView(context);
        // Full width with wrapped height, so the list grows with its number of rows.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutParams(lp);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new DirectionsAdapter();
        recyclerView.setAdapter(adapter);
        addView(recyclerView);
    }

    /**
     * Passes on the row view that was tapped, not this list view; with no listener set, the tap is
     * dropped.
     */
    private void onChildClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    public class DirectionsAdapter extends RecyclerView.Adapter<DirectionsAdapter.BaseDirectionViewHolder> {
        public WalkingLeg leg;
        public DirectionsAdapter() {
        }

        /**
         * Replaces the leg outright and rebinds all rows; there is no per-item diff.
         */
        public void setLeg(@NonNull WalkingLeg leg) {
            this.leg = leg;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull BaseDirectionViewHolder holder, int position) {
            // The position indexes the leg's direction list, and getItemCount keeps it within
            // range.
            final Direction direction = leg.getDirections().get(position);
            holder.bind(leg, direction, position);
        }

        @NonNull
        @Override
        public BaseDirectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final Context context = parent.getContext();
            final LayoutInflater layoutInflater = LayoutInflater.from(context);

            // Inflated without attaching, because RecyclerView adds the row itself.
            final View view = layoutInflater.inflate(DirectionViewHolder.LAYOUT_RES_ID, parent, false);
            return new DirectionViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Before the first setLeg the list has zero rows.
            return leg != null ? leg.getDirections().size() : 0;
        }

        public class DirectionViewHolder extends BaseDirectionViewHolder {
            public final LegColourVerticalBarView legColourBar;
            public final TextView instructionText;
            public final TextView distanceText;

            public DirectionViewHolder(View itemView) {
                super(itemView);
                legColourBar = itemView.findViewById(R.id.obreRio_transitWalking_directionList_legColourBar);
                instructionText = itemView.findViewById(R.id.obreRio_transitWalking_directionList_direction);
                distanceText = itemView.findViewById(R.id.obreRio_transitWalking_directionList_distance);

                // The holder is its own listener, through BaseDirectionViewHolder.onClick.
                itemView.setOnClickListener(this);
            }

            public void bind(@NonNull WalkingLeg leg, @NonNull Direction direction, int position) {
                int totalEntities = leg.getDirections().size();

                // A single fixed black is used for every bar colour argument.
                int setback = Color.parseColor("#000000"); // This is a statically coloured view

                // For 3 directions: row 0 gets TopStopBar with a quarter top margin, row 1 gets
                // SplitStopBar with no margins, and row 2 gets BottomStopBar with a quarter bottom
                // margin. For 1 direction, SingleStopBar gets only the top margin. Each branch
                // sets both margins, because recycled rows would otherwise keep margins from a
                // previous position.
                if (totalEntities == 1) {
                    legColourBar.setPainter(new LegColourVerticalBarView.SingleStopBar(setback));
                    ConstraintLayout.LayoutParams legColourLp =
                            (ConstraintLayout.LayoutParams) legColourBar.getLayoutParams();
                    legColourLp.topMargin = getResources().getDimensionPixelSize(R.dimen.appWide_standard_quarter);
                    legColourLp.bottomMargin = 0;
                    legColourBar.setLayoutParams(legColourLp);
                } else {
                    if (position == 0) {
                        LegColourVerticalBarView.TopStopBar stop = new LegColourVerticalBarView.TopStopBar(
                                setback,
                                setback,
                                false);
                        legColourBar.setPainter(stop);
                        ConstraintLayout.LayoutParams legColourLp =
                                (ConstraintLayout.LayoutParams) legColourBar.getLayoutParams();
                        legColourLp.topMargin = getResources().getDimensionPixelSize(R.dimen.appWide_standard_quarter);
                        legColourLp.bottomMargin = 0;
                        legColourBar.setLayoutParams(legColourLp);
                    } else if (position == totalEntities - 1) {
                        LegColourVerticalBarView.BottomStopBar stop = new LegColourVerticalBarView.BottomStopBar(
                                setback,
                                false,
                                setback
                        );
                        legColourBar.setPainter(stop);
                        ConstraintLayout.LayoutParams legColourLp =
                                (ConstraintLayout.LayoutParams) legColourBar.getLayoutParams();
                        legColourLp.topMargin = 0;
                        legColourLp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.appWide_standard_quarter);
                        legColourBar.setLayoutParams(legColourLp);
                    } else {
                        LegColourVerticalBarView.SplitStopBar stop = new LegColourVerticalBarView.SplitStopBar(setback);
                        legColourBar.setPainter(stop);
                        ConstraintLayout.LayoutParams legColourLp =
                                (ConstraintLayout.LayoutParams) legColourBar.getLayoutParams();
                        legColourLp.topMargin = 0;
                        legColourLp.bottomMargin = 0;
                        legColourBar.setLayoutParams(legColourLp);
                    }
                }

                // And now the instructions
                Optional<String> instruction = direction.getInstruction();
                // A missing instruction shows as empty text.
                instructionText.setText(instruction.or(""));
                instructionText.setTextColor(instructionText.getContext().getResources().getColor(
                        R.color.onWindowBackgroundColourPrimary));

                Optional<Distance> distanceOption = direction.getDistance();
                // Visibility is set again on each bind, because a recycled row may still be GONE
                // from an earlier direction.
                if (distanceOption.isPresent()) {
                    distanceText.setVisibility(VISIBLE);
                    distanceText.setTypeface(null, Typeface.BOLD);
                    // Writes the value as an integer followed by the unit's string form, for
                    // example a value of 120 becomes "120 " plus the unit.
                    distanceText.setText(String.format(Locale.getDefault(),
                            "%d %s", distanceOption.get().getValue(), distanceOption.get().getUnit()));
                } else {
                    // GONE removes the distance from the layout, not just from view.
                    distanceText.setVisibility(GONE);
                }
            }

            /**
             * The same layout is inflated for every row, as there is only one view type.
             */
            public static final int LAYOUT_RES_ID = R.layout.live_directions_transit_walking_directions_list_item_view;
        }

        /**
         * As an inner class, the holder can reach the outer list view and pass taps to it.
         */
        public abstract class BaseDirectionViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {

            public BaseDirectionViewHolder(View itemView) {
                super(itemView);
            }

            public abstract void bind(@NonNull WalkingLeg leg, @NonNull Direction direction, int position);

            @Override
            public void onClick(View v) {
                WalkingTransitStepDirectionsListView.this.onChildClick(v);
            }
        }
    }
}
