/*
 * Base for the app's screens. Before inflating, onCreateView turns off the action bar's custom
 * view, so a new screen shows no title until it calls setupToolbarDisplay. setupToolbarDisplay
 * inflates custom_action_br, puts the given text in its tvTitle and installs it as a centred,
 * full-size custom view.
 */
package com.calralor.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calralor.R;

/**
 * Inflates each screen's layout and shows its title in the action bar.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Layout resource id that each subclass supplies; it is read on every onCreateView.
     */
    protected abstract int getFragmentLayout();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Drops the title of the screen before; a screen with a title of its own sets it after this.
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(getFragmentLayout(), container, false);
    }

    public void setupToolbarDisplay(String strActionBarTitle) {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // getSupportActionBar returns null when the activity has no action bar; the title is then
        // skipped.
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // No parent is given here; the layout params are passed separately to setCustomView.
            View customActionBar = inflater.inflate(R.layout.custom_action_br, null);
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            TextView txtTitle = (TextView) customActionBar.findViewById(R.id.tvTitle);
            txtTitle.setText(strActionBarTitle);
            actionBar.setCustomView(customActionBar, params);
        }
    }
}
