/*
 * Builds and binds a spacer row that shows nothing but a vertical bar in a leg's colour.
 * createBufferLine builds the whole view in code, a FrameLayout holding one
 * LegColourVerticalBarView marked with bufferLineTag. The View constructor finds that bar again by
 * the tag, and bind repaints it with the colour of each row's item.
 */
package app.itinerary.holders;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import journey.list.Row;
import app.itinerary.legs.ColorItem;

import com.pellerex.algoa.R;
import com.pellerex.kobold.views.LegColourVerticalBarView;

public final class BufferLineViewHolder extends ItemViewHolder<ColorItem> {

    public static final String bufferLineTag = "bufferLineView";

    public LegColourVerticalBarView colourBar;


    public BufferLineViewHolder(@NonNull View root) {
        super(root);

        // The lookup works only on a root built by createBufferLine, because the tag is set there;
        // any other root leaves colourBar null and bind then throws at setPainter.
        colourBar = root.findViewWithTag(bufferLineTag);
    }

    public BufferLineViewHolder(@NonNull ViewGroup parent) {
        this(createBufferLine(parent));
    }

    public static View createBufferLine(@NonNull ViewGroup parent) {
        Context parentContext = parent.getContext();
        FrameLayout frame = new FrameLayout(parentContext);
        // The bar is one standard dimension wide, two standard dimensions tall, and inset from the
        // start edge by one more.
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(parentContext.getResources().getDimensionPixelSize(R.dimen.appWide_standard) ,
                parentContext.getResources().getDimensionPixelSize(R.dimen.appWide_standard_double));
        p.setMarginStart(parentContext.getResources().getDimensionPixelSize(R.dimen.appWide_standard));
        p.gravity = Gravity.START;

        LegColourVerticalBarView colorBufferView = new LegColourVerticalBarView(parent.getContext());
        // The bar is excluded from accessibility services and carries no content description, so
        // screen readers skip the row.
        colorBufferView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        colorBufferView.setContentDescription(null);
        colorBufferView.setTag(bufferLineTag);
        colorBufferView.setLayoutParams(p);
        frame.addView(colorBufferView);

        return frame;
    }


    @Override
    public void bind(@NonNull Row<ColorItem> row, boolean isSelected) {
        ColorItem item = row.getItem();

        // A new LineBar painter is made on every bind, so a recycled holder never keeps the
        // previous row's colour.
        colourBar.setPainter(new LegColourVerticalBarView.LineBar(item.getColor(), false));
    }

}
