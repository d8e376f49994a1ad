package com.ixtedex.activities;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixtedex.adapters.PlayListAdapter;
import com.ixtedex.tdm.R;
import com.ixtedex.ui.DividerItemDecoration;
import com.ixtedex.util.MakerUtils;

public class PlaylistTestActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private PlayListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_recycler_view);
        mRecyclerView = (RecyclerView) findViewById(android.R.id.list);

        // create the adapter
        mAdapter = new PlayListAdapter();

        // The data is set before the adapter is attached to the list.
        mAdapter.setData(MakerUtils.getItemsFromCurrentPlayList());

        RecyclerView.ItemDecoration itemDecoration =
                new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);

        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets (Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Pads the last item by the list height minus its own height so it can scroll to
                // the top. A 1000 px list with a 200 px item gets 800 px. Offsets are asked for
                // before the item is laid out, so it is measured here first.
                if(parent.getChildPosition(view) == mAdapter.getItemCount()-1) {
                    // last item
                    view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    outRect.bottom = mRecyclerView.getHeight() - view.getMeasuredHeight();
                }
            }
        });

        // set the adapter
        mRecyclerView.setAdapter(mAdapter);
        // The adapter and layout manager are both set before the list's first layout.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }
}
