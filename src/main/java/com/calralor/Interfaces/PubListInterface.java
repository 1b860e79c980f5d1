/*
 * Delivers a list of CrossRefModel articles with the keyword that produced them.
 */
package com.calralor.Interfaces;

import com.calralor.Model.CrossRefModel;

import java.util.ArrayList;

public interface PubListInterface {

    public void pubListCallBack(ArrayList<CrossRefModel> allArticleList, String searchKeyword);
}
