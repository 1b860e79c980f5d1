/*
 * Lets a host receive an article URL together with its search keyword.
 */
package com.calralor.Interfaces;

public interface ClickCallBack {
  void clickPublistCallback(String strArticleUrl, String strSearchKeyword);
}
