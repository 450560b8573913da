/*
 * Friend search screen that inherits all its behaviour from FriendSearchResultActivity.
 */
package com.valdevio.im.activity.account;

public class FriendSearchActivity extends FriendSearchResultActivity {

}
