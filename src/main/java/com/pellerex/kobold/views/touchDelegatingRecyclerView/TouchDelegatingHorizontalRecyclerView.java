package com.pellerex.kobold.views.touchDelegatingRecyclerView;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Optional;

import app.ui.touch.TouchDelegateAdapter;
import app.ui.touch.TouchDelegateHolder;

/**
 * A horizontal list of cards laid over a map. A touch that starts on an item's touch delegation
 * area (the clear strip above its card) is not taken, so it reaches the view beneath. When the
 * list comes to rest, the listener hears which card is the one most in view and how tall its
 * card is, so the map can keep what it shows clear of the card.
 */
public class TouchDelegatingHorizontalRecyclerView extends RecyclerView {

    public interface CardItemScrolledListener {
        void onCardItemScrolled(int cardPosition, int cardHeight);
    }

    @Nullable
    private CardItemScrolledListener cardItemScrolledListener;

    public TouchDelegatingHorizontalRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public TouchDelegatingHorizontalRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchDelegatingHorizontalRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    public void setCardItemScrolledListener(@Nullable CardItemScrolledListener listener) {
        this.cardItemScrolledListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isOnTouchDelegationArea(event)) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean isOnTouchDelegationArea(@NonNull MotionEvent event) {
        if (!(getAdapter() instanceof TouchDelegateAdapter)) {
            return false;
        }
        TouchDelegateAdapter<?> adapter = (TouchDelegateAdapter<?>) getAdapter();
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        for (int i = 0; i < getChildCount(); i++) {
            int position = getChildAdapterPosition(getChildAt(i));
            if (position == NO_POSITION) {
                continue;
            }
            Optional<Rect> bounds = adapter.getBounds(position);
            if (bounds.isPresent() && !bounds.get().isEmpty() && bounds.get().contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            notifyCardInView();
        }
    }

    /**
     * The card in view is the child whose centre is nearest the list's centre; its height is that
     * of the card alone, without the touch delegation area above it.
     */
    private void notifyCardInView() {
        CardItemScrolledListener listener = cardItemScrolledListener;
        if (listener == null || getChildCount() == 0) {
            return;
        }
        int centre = getWidth() / 2;
        View nearest = null;
        int nearestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((child.getLeft() + child.getRight()) / 2 - centre);
            if (distance < nearestDistance) {
                nearest = child;
                nearestDistance = distance;
            }
        }
        int position = getChildAdapterPosition(nearest);
        if (position == NO_POSITION) {
            return;
        }
        ViewHolder holder = getChildViewHolder(nearest);
        int cardHeight = holder instanceof TouchDelegateHolder
                ? ((TouchDelegateHolder) holder).contentContainer.getHeight()
                : nearest.getHeight();
        listener.onCardItemScrolled(position, cardHeight);
    }
}
