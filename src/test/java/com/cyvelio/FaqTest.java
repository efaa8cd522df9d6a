/*
 * Opens the FAQ list and checks that a tap toggles a row's answer, that a rebound holder shows its
 * own closed state, and that an empty or failing selectFAQ shows the matching pane with a working
 * retry.
 */
package com.cyvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Test;

import backend.Backend;

/** The FAQ, its rows that open and close, and its empty and error panes. */
public class FaqTest extends AppTest {

    @Test
    public void rowsOpenAndClose() {
        FaqActivity faq = open(FaqActivity.class);
        RecyclerView list = faq.findViewById(R.id.recyclerViewFAQ);
        assertTrue(until(() -> texts(list).contains("Comment gagner une commission ?")));
        // The answer view is taken once from the first row and reused, so the toggles are checked
        // on that same view.
        View answer = list.getChildAt(0).findViewById(R.id.txtAnswer);
        assertEquals(View.GONE, answer.getVisibility());
        tap(list, "Comment gagner une commission ?");
        assertEquals(View.VISIBLE, answer.getVisibility());
        tap(list, "Comment gagner une commission ?");
        assertEquals(View.GONE, answer.getVisibility());

        // Rebinding the opened holder to position 1 must hide its answer, so the open state is not
        // carried by the recycled view.
        tap(list, "Comment gagner une commission ?");
        RecyclerView.ViewHolder opened = list.getChildViewHolder(list.getChildAt(0));
        list.getAdapter().bindViewHolder(opened, 1);
        assertEquals("a recycled row shows its own, closed state", View.GONE, answer.getVisibility());
    }

    @Test
    public void noQuestionsShowTheEmptyPaneAndAnErrorTheRetryPane() throws Exception {
        // An empty faq array gives the no-data pane. The failing call then gives the retry pane,
        // which reloads after the reset.
        Backend.data().put("faq", new JSONArray());
        FaqActivity empty = open(FaqActivity.class);
        assertTrue(until(() -> empty.findViewById(R.id.layNoDataFAQ).getVisibility() == View.VISIBLE));

        Backend.fail("selectFAQ");
        FaqActivity broken = open(FaqActivity.class);
        assertTrue(until(() -> broken.findViewById(R.id.layCheckFAQ).getVisibility() == View.VISIBLE));
        Backend.reset();
        broken.findViewById(R.id.txtCheckFAQ).performClick();
        assertTrue(until(() -> broken.findViewById(R.id.recyclerViewFAQ).getVisibility() == View.VISIBLE));
    }
}
