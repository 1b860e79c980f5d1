/*
 * Callbacks a host implements to handle favourite, share and item actions.
 */
package com.calralor.Interfaces;

public interface OnFavouriteRemoveListener {
    void onFavouriteRemoved(Object object);
    void onShareClicked(Object object);
    void addToFavorite(Object object);
    void itemClick(Object object);

}
