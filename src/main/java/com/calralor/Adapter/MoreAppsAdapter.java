/*
 * Lists MoreAppsModel entries, each as a row showing a name and an icon taken from a drawable
 * resource id. Taps on a row go to an optional OnItemClickListener with action code 1 and the
 * holder's current adapter position.
 */
package com.calralor.Adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calralor.Model.MoreAppsModel;
import com.calralor.R;

import java.util.ArrayList;

public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.ViewHolder> {

    private OnItemClickListener mOnItemClickListener;
    private ArrayList<MoreAppsModel> items = new ArrayList<>();
    private Activity ctx;
    public interface OnItemClickListener {
        void onItemClick(int position, View v, int action);
    }
    /**
     * Stores the caller's list itself, so later changes to it need a notify call.
     */
    public MoreAppsAdapter(Activity context, ArrayList<MoreAppsModel> items) {
        this.ctx = context;
        this.items = items;
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_more_apps, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final MoreAppsModel model = items.get(position);

        try {
            holder.txtAppName.setText(model.getAppsName());
            // getAppIcon supplies a drawable resource id; an unknown id throws
            // Resources.NotFoundException, which the catch prints, leaving the icon and the click
            // handler unset for this row.
            holder.imgAppIcons.setImageDrawable(ctx.getResources().getDrawable(model.getAppIcon()));
            holder.lvMoreAppsRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // The position is read at click time, so it follows moves; it is
                        // RecyclerView.NO_POSITION (-1) once the holder is no longer bound.
                        mOnItemClickListener.onItemClick(holder.getAdapterPosition(),v,1);
                    }
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtAppName;
        LinearLayout lvMoreAppsRoot;
        ImageView imgAppIcons;

        public ViewHolder(View view) {
            super(view);
            imgAppIcons = view.findViewById(R.id.imgAppIcons);
            txtAppName = view.findViewById(R.id.txtAppName);
            lvMoreAppsRoot = view.findViewById(R.id.lvMoreAppsRoot);
        }

    }
    @Override
    public long getItemId(int position) {
        // Ids are positions, so an entry's id changes when entries before it are removed.
        return position;
    }
}
