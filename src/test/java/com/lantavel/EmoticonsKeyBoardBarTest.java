/*
 * Checks the round trip of an emoji through the keyboard bar. Picking a face puts its code text
 * into the input field, the send button hands that text to the listener, and an EmojiconTextView
 * shows the code as one image span. It runs under Robolectric, with a plain activity hosting the
 * bar.
 */
package com.lantavel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.GridView;

import com.lantavel.utils.EmoticonUtil2;
import com.lantavel.view.EmojiconTextView;
import com.lantavel.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmoticonsKeyBoardBarTest {

    @Test
    public void anEmojiTypedOnThePanelIsSentAsItsCodeAndShownAsItsImage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final XhsEmoticonsKeyBoardBar bar = new XhsEmoticonsKeyBoardBar(activity, null);
        // The builder supplies the emoji sets that the face pager shows.
        bar.setBuilder(EmoticonUtil2.getBuilder(activity));
        activity.setContentView(bar);
        final List<String> sent = new ArrayList<>();
        // The listener records each sent message; every other callback is left empty.
        bar.setOnKeyBoardBarViewListener(new XhsEmoticonsKeyBoardBar.KeyBoardBarViewListener() {
            public void OnSendBtnClick(String msg) {
                // As the screens do: the field is cleared once the text is taken.
                sent.add(msg);
                bar.clearEditText();
            }

            public void OnKeyBoardStateChange(int state, int height) {}
            public void OnVideoBtnClick() {}
            public void OnMultimediaBtnClick() {}
            public void OnVoiceTextBtnClick() {}
            public void OnClose() {}
            public void OnShow() {}
        });

        bar.findViewById(R.id.btn_face).performClick();
        // Runs the main-thread work that the face button click queued, so the pager has its first
        // page before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        GridView page = (GridView) ((ViewPager) bar.findViewById(R.id.vp_face)).getChildAt(0);
        // Picks position 1 of the first page, whose code is expected to be "[emoji_1]".
        page.performItemClick(null, 1, 1);
        assertEquals("[emoji_1]", bar.getEt_chat().getText().toString());

        bar.findViewById(R.id.btn_send).performClick();
        assertEquals(Collections.singletonList("[emoji_1]"), sent);
        // The field is empty only because the listener cleared it after taking the text.
        assertEquals("", bar.getEt_chat().getText().toString());

        EmojiconTextView message = new EmojiconTextView(activity, null);
        // "hi " is 3 characters, so one image span from index 3 to the end shows that the whole
        // code became a single image.
        message.setEmojiText("hi " + sent.get(0));
        Spanned shown = (Spanned) message.getText();
        ImageSpan[] images = shown.getSpans(0, shown.length(), ImageSpan.class);
        assertEquals(1, images.length);
        assertEquals(3, shown.getSpanStart(images[0]));
        assertEquals(shown.length(), shown.getSpanEnd(images[0]));
    }

}
