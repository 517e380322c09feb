/*
 * Builds one page of the face panel: a grid of square image cells, one for each drawable id in the
 * given list, where -1 draws the system delete icon. Each bind attaches a FaceItemClickListener
 * that carries that cell's id. When the cell is clicked, the listener forwards the id to whatever
 * OnFaceClickListener the adapter holds at that moment.
 */
package com.syvero.toon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * 表情面板的一页：一格一个表情图片（util.FaceResources.faces 里的 drawable id），-1 是删除键。
 * 点一格时把它的 drawable id（删除键为 -1）交给 OnFaceClickListener。
 */
public class FaceGridAdapter extends BaseAdapter {

    /** 点了一个表情（faceRes 是它的 drawable id）或删除键（faceRes 为 -1） */
    public interface OnFaceClickListener {
        void onFaceClick(int faceRes);
    }

    private Context context;
    private List<Integer> faces;
    /**
     * The field is package-private so the static nested listener can read it at click time. A
     * listener set after cells are bound still receives their clicks.
     */
    OnFaceClickListener listener;

    /** page 是这一页在面板里的序号；格子里的 id 已经说明是哪个表情，这里不另外用它 */
    public FaceGridAdapter(Context context, int page, List<Integer> faces) {
        this.context = context;
        this.faces = faces;
    }

    public void setOnFaceClickListener(OnFaceClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return faces.size();
    }

    @Override
    public Object getItem(int position) {
        return faces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView faceView;
        // Only a recycled ImageView is reused; any other view is replaced by a new one.
        if (convertView instanceof ImageView) {
            faceView = (ImageView) convertView;
        } else {
            faceView = new ImageView(context);
            // Converts 32dp to pixels and rounds; for example, density 2.0 gives 64 px and 1.5
            // gives 48 px.
            int size = (int) (32 * context.getResources().getDisplayMetrics().density + 0.5f);
            faceView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            faceView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        int faceRes = faces.get(position);
        if (faceRes == -1) {
            faceView.setImageResource(android.R.drawable.ic_input_delete);
        } else {
            faceView.setImageResource(faceRes);
        }
        // A new listener on each bind replaces the one a recycled cell had, so a tap reports the
        // face the cell now shows.
        faceView.setOnClickListener(new FaceItemClickListener(this, faceRes));
        return faceView;
    }

    /** 一格的点击：交给 OnFaceClickListener */
    static class FaceItemClickListener implements View.OnClickListener {
        private final FaceGridAdapter adapter;
        private final int faceRes;

        FaceItemClickListener(FaceGridAdapter adapter, int faceRes) {
            this.adapter = adapter;
            this.faceRes = faceRes;
        }

        @Override
        public void onClick(View v) {
            if (adapter.listener != null) {
                adapter.listener.onFaceClick(faceRes);
            }
        }
    }
}
