/*
 * Builds MoreAppsModel rows from the more_apps_names and more_apps_urls string arrays, pairing
 * them by index, and shows them in a vertical RecyclerView with a shared icon. A tap on a row
 * looks up that row's URL by position and opens it with an ACTION_VIEW intent.
 */
package com.calralor.Fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calralor.Adapter.MoreAppsAdapter;
import com.calralor.Model.MoreAppsModel;
import com.calralor.R;

import java.util.ArrayList;

/**
 * The developer's other apps, from the more_apps arrays. A tap opens that app's store page.
 */
public class DevelopersFragment extends BaseFragment {
    /**
     * Held as a field so the click listener can reach the tapped row's URL by position.
     */
    private ArrayList<MoreAppsModel> moreAppsList = new ArrayList<>();

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_developers;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String[] names = getResources().getStringArray(R.array.more_apps_names);
        String[] urls = getResources().getStringArray(R.array.more_apps_urls);
        // onViewCreated runs again whenever the view is rebuilt, for example on return from the
        // back stack; without the clear, the rows would double.
        moreAppsList.clear();
        // Loops over names.length, so urls needs at least as many entries or urls[i] throws.
        // Serial numbers start at 1: index 0 gets "1".
        for (int i = 0; i < names.length; i++) {
            moreAppsList.add(new MoreAppsModel(String.valueOf(i + 1), names[i], R.drawable.ic_more_app, urls[i]));
        }
        RecyclerView rvMoreApps = (RecyclerView) view.findViewById(R.id.rvMoreApps);
        rvMoreApps.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        MoreAppsAdapter moreAppsAdapter = new MoreAppsAdapter(getActivity(), moreAppsList);
        rvMoreApps.setAdapter(moreAppsAdapter);
        moreAppsAdapter.setOnItemClickListener(new MoreAppsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v, int action) {
                // position indexes moreAppsList, the same list given to the adapter.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(moreAppsList.get(position).getAppPlayStoreUrl())));
            }
        });
    }
}
