/*
 * Feeds the drawer's list: each row takes its image from the item at that position and its text
 * from the menu_titles array at the same index. The array is read once, when the adapter is built,
 * and a row is inflated only when no recycled view is passed in.
 */
package com.welderix.toka.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welderix.toka.R;
import com.welderix.toka.model.ItemSlideMenu;

import java.util.List;

/**
 * Rows of Main's drawer menu. Each row shows its image and its word from the menu_titles array,
 * which follows the same order as the items Main builds.
 */
public class MenuAdapter extends BaseAdapter {

    private List<ItemSlideMenu> items;
    private Context ctx;
    private String[] titles;

    public MenuAdapter(List<ItemSlideMenu> items, Context ctx) {
        this.items = items;
        this.ctx = ctx;
        // titles must have at least as many entries as items, or getView throws for the positions
        // past its end.
        titles = ctx.getResources().getStringArray(R.array.menu_titles);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false, so the row gets the list's layout params without being added
            // to parent here.
            convertView = LayoutInflater.from(ctx).inflate(R.layout.item_slide_menu, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.img_slide_menu)).setImageResource(items.get(position).getImgId());
        ((TextView) convertView.findViewById(R.id.tv_slide_menu)).setText(titles[position]);
        return convertView;
    }
}
