// Stand-in for the Facebook Audience Network SDK: the full-screen ad the next AudienceNetworkActivity
// shows (set by the ad's show()).
package com.facebook.ads;

final class ShowQueue {
    static Ad ad;
    static String html;

    private ShowQueue() {
    }
}
