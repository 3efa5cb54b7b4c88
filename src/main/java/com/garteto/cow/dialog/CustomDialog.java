/*
 * Shows a list of items in a dialog four fifths as wide as the screen; the RecyclerView adapter
 * built in onCreate reads the list given to the constructor, and subclasses fill each row through
 * setData.
 */
package com.garteto.cow.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.lib.holder.RecycleCommonViewHolder;
import com.dream.lib.util.ScreenSizeUtil;
import com.garteto.cow.R;

import java.util.List;

/**
 * A list dialog with one item_custom_dialog row (custom_dialog_tv) per item; setData binds a row.
 */
public abstract class CustomDialog<T> extends Dialog {
    /**
     * Kept as passed in, not copied; the adapter reads its size and items each time rows are
     * bound.
     */
    private final List<T> data;

    public CustomDialog(Context context, List<T> data) {
        super(context, R.style.CustomDialogStyle);
        this.data = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // For example, a 1080-pixel-wide screen gives 1080 * 4 / 5 = 864; integer division drops
        // any fraction.
        lp.width = ScreenSizeUtil.getInstance(getContext()).getScreenWidth() * 4 / 5;
        getWindow().setAttributes(lp);
        RecyclerView list = findViewById(R.id.custom_dialog_rcv);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new RecyclerView.Adapter<RecycleCommonViewHolder>() {
            @Override
            public RecycleCommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return RecycleCommonViewHolder.getViewHolder(getContext(), parent, R.layout.item_custom_dialog);
            }

            @Override
            public void onBindViewHolder(RecycleCommonViewHolder holder, int position) {
                // Each row is inflated from item_custom_dialog and gets the item at its own
                // position.
                setData(holder, data.get(position));
            }

            @Override
            public int getItemCount() {
                return data.size();
            }
        });
    }

    /**
     * Called once for every bound row with that row's item, passed as Object rather than T.
     */
    protected abstract void setData(RecycleCommonViewHolder holder, Object t);
}
