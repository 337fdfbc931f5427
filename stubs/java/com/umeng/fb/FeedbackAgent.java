// Stand-in for Umeng feedback (com.umeng.fb.FeedbackAgent): sends nothing, keeps each reply so a test can read it.
package com.umeng.fb;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAgent {
    public static final List<String> replies = new ArrayList<String>();

    public FeedbackAgent(Context context) {
    }

    public void sendUserReply(String text) {
        replies.add(text);
    }
}
